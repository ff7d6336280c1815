package com.dralelor.studio.demandscript.editor.util;

import com.dralelor.studio.core.pipeline.node.DynamicPropertyUtil;
import com.dralelor.studio.demandscript.ast.DynamicClassType;
import com.dralelor.studio.demandscript.ast.FileScope;
import com.dralelor.studio.demandscript.editor.DemandScriptEditor;
import com.dralelor.studio.demandscript.editorsupport.AbstractDemandScriptEditor;
import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceState;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.editorsupport.SyntaxTree;
import com.dralelor.studio.demandscript.editorsupport.TextStyle;
import com.dralelor.studio.demandscript.parser.Token;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * A {@link AbstractDemandScriptEditor} adapter that is loosely synchronized with the DemandScript document object of an
 * Eclipse text editor via the {@link #documentAboutToBeChanged(DocumentEvent)} updates, and maintains an abstract
 * syntax tree via the {@link #updateSyntaxTree()} method.
 * <p>
 * The {@link #updateSyntaxTree()} must be called after-each update cycle so that it can perform a full parse and
 * caches the results for use with code completion and other static analysis.
 */
@SuppressWarnings("rawtypes")
public class DSSyntaxChecker extends AbstractDemandScriptEditor implements IDocumentListener
{

	private DemandScriptEditor dsEditor;

	/**
	 * Constructor
	 */
	public DSSyntaxChecker(DemandScriptEditor dsEditor)
	{
		this.dsEditor = dsEditor;
	}


	/**
	 * Insert new text into the source editor and style the lines as they are added to document.
	 * 
	 * @param text
	 */
	public void insertText(String text)
	{
		// The state is cleared and refilled from offset 0, so any earlier content is dropped
		// rather than merged.
		SourceState srcState = getSourceState();

		srcState.clear();
		srcState.insertText(0, text);

		// Styling repeats until the source state reports no further line to style; lines disposed
		// meanwhile are skipped, not styled.
		for (SourceLine firstLine = srcState.getFirstLine(); firstLine != null; firstLine = getSourceState()
			.getFirstLineToStyle())
		{

			if (!(firstLine.isDisposed()))
			{
				styleSourceLine(firstLine, false);
			}
		}

		updateSyntaxTree();
	}


	/**
	 * Parses the current source state into a new syntax tree and hands it to the editor.
	 */
	public void updateSyntaxTree()
	{
		SyntaxTree syntaxTree = new SyntaxTree();
		// The file scope must exist before dynamic properties are loaded, since they are attached
		// to a type looked up in it.
		syntaxTree.initFileScope(dsEditor.getGlobalScope(), dsEditor.getScriptFileName());
		
		// load dynamic properties per file.
		loadDynamicProperties(syntaxTree);
		
		// Parsing runs after the dynamic properties are added, so they are already in place when
		// the file is parsed.
		syntaxTree.parseFile(getSourceState(), true);
		
		
		dsEditor.setSyntaxTree(syntaxTree);
	}
	
	/**
	 * get dynamic properties information for DynamicPropertyUtil.
	 * @param syntaxTree
	 */
	private void loadDynamicProperties(SyntaxTree syntaxTree) {
		String docStr = dsEditor.getDocument().get();
		try {
			List list = DynamicPropertyUtil.getInstance().getPropertyDescriptorInfo(docStr);
			// A null list or a missing PipelineDictionary type adds nothing; the tree is still
			// parsed.
			if(list != null){
				
				DynamicClassType ds = ((FileScope)syntaxTree.getFileScope()).getDynamicType("dw.system.PipelineDictionary");
				if(ds != null){
					String ns,type,comment,io;
					for (Object o : list) {
						// Every list element must be a HashMap, or this cast throws.
						HashMap map = (HashMap) o;

						ns = (String)map.get("paramName");
						type = (String)map.get("paramDataType");
						comment = (String)map.get("paramComment");
						// dynamic properties: only @input is considered as input
						io = (String)map.get("paramType");
						// Any paramType other than "@input", including null, is registered as not
						// input.
						ds.addDynamicProperty(ns, type, comment, "@input".equals(io) ? true : false);
					}
				}
			}
		} catch (IOException e) {
			// On IOException, no dynamic properties are added and parsing still goes ahead.
			e.printStackTrace();
		}
		return;
	}


	/**
	 * {@inheritDoc}
	 */
	public void setTextStyle(int charPos, int tokenLength, TextStyle textStyle, boolean underLine)
	{
		// no-op
	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see IDocumentListener#documentAboutToBeChanged(DocumentEvent)
	 */
	public void documentAboutToBeChanged(DocumentEvent event)
	{
		int charPos = event.getOffset();
		int tokenLength = event.getLength();
		String text = event.getText();

		boolean documentChanged = false;
		if (tokenLength > 0)
		{
			// Removal runs before insertion, so a replacement of 3 chars at offset 10 with "ab"
			// first deletes them, then inserts "ab" at 10.
			getSourceState().removeText(charPos, tokenLength);
			documentChanged = true;
		}
		if ((text != null) && (text.length() > 0))
		{
			getSourceState().insertText(charPos, text);
			documentChanged = true;
		}
		// An event that removes and inserts nothing does not mark an edit as pending.
		if (documentChanged)
		{
			dsEditor.pendingEdit();
		}
		return;

	}


	/**
	 * {@inheritDoc}
	 * 
	 * @see IDocumentListener#documentChanged(DocumentEvent)
	 */
	public void documentChanged(DocumentEvent event)
	{
	}


	/**
	 * 
	 * Get the source token at a given position from the offset from the beginning of the document
	 * 
	 * @param docOffset
	 * @return SourceToken or null
	 */
	public SourceToken getTokenAtPosition(int docOffset)
	{

		// Invalid position
		if (docOffset < 0)
		{
			return null;
		}

		// document offset to character offset
		int charPos = docOffset + 1;

		// get the source line
		SourceLine sourceLine = getSourceState().locatePosition(charPos);
		SourceToken sourceToken = (sourceLine == null) ? null : sourceLine.getFirstToken();
		if (sourceToken == null)
		{
			return null;
		}

		// Position before start of token
		if (charPos < sourceToken.getSourceOffset())
		{
			// An offset before the line's first token matches nothing.
			return null;
		}

		for (Iterator iter = sourceLine.getSourceTokens(true).iterator(); iter.hasNext();)
		{
			sourceToken = (SourceToken) iter.next();
			int tokenPos = sourceToken.getSourceOffset();
			// With a token at offset 5 of length 3, charPos 6 to 8 match it.
			if (tokenPos + sourceToken.getTokenString().length() < charPos)
			{
				continue;
			}
			if (tokenPos < charPos)
			{
				// Found the position inside a token
				return sourceToken;
			}
		}

		return null;
	}


	/**
	 * Get raw source token from the lexer directly.
	 * 
	 * @param docOffset
	 * @return SourceToken or null
	 */
	@SuppressWarnings("unchecked")
	public SourceToken getRawTokenAtPosition(int docOffset)
	{
		// Invalid position
		if (docOffset < 0)
			return null;

		// document offset to character offset
		int charPos = docOffset + 1;

		// get the source line
		SourceLine sourceLine = getSourceState().locatePosition(charPos);

		if (sourceLine == null)
			return null;

		// get column #
		int column = docOffset - sourceLine.getCharPos();

		/*
		 * Get tokens in the line. if comments needed parse from the raw.
		 */
		List<SourceToken> sourceTokens = (List<SourceToken>) (List) sourceLine.getSourceTokens(false);

		for (SourceToken token : sourceTokens)
		{
			Token nextToken = token.getToken();

			// Each token's specialToken chain is searched too, so text held there can be found.
			while (nextToken != null)
			{
				if (nextToken.beginColumn <= column && column < nextToken.endColumn)
				{
					// found the raw token.
					if (nextToken == token.getToken())
					{
						return token;
					}
					else
					{
						// Found the token in the special area.
						return new SourceToken(sourceLine, nextToken, false, false);
					}
				}

				// Next element
				nextToken = nextToken.specialToken;
			}
		}

		return null;
	}


	/**
	 * Determine if the source position is inside of a source comment.
	 * 
	 * @param docOffset
	 * @return boolean
	 */
	public boolean positionInsideOfComment(int docOffset)
	{

		// The raw lookup is used so that tokens in the special chain are also found.
		SourceToken sourceToken = getRawTokenAtPosition(docOffset);
		if (sourceToken == null)
		{
			return false;
		}

		int tokenStyle = sourceToken.getTokenStyle();
		
		// style bits marking the two kinds of comment tokens
		if( (tokenStyle & SourceToken.STYLE_JS_COMMENT) != 0 || (tokenStyle & SourceToken.STYLE_XML_COMMENT) != 0 )
		{
			return true;
		}

		return false;
	}
}
