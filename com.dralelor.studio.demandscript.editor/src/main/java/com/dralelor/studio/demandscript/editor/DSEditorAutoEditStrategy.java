package com.dralelor.studio.demandscript.editor;

import com.dralelor.studio.demandscript.editorsupport.SourceLine;
import com.dralelor.studio.demandscript.editorsupport.SourceState;
import com.dralelor.studio.demandscript.editorsupport.SourceToken;
import com.dralelor.studio.demandscript.parser.DemandScriptParserConstants;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * DSEditorAutoEditStrategy
 */
public class DSEditorAutoEditStrategy extends DefaultIndentLineAutoEditStrategy {

	private DemandScriptEditor dsEditor;

	public DSEditorAutoEditStrategy(DemandScriptEditor dsEditor) {
		this.dsEditor = dsEditor;
	}

	@Override
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) {

		// Commands already cancelled by an earlier strategy are left untouched.
		if (!command.doit)
			return;

		// Smart indent runs only for a pure insertion (nothing replaced) of exactly one legal line
		// delimiter.
		if (smartInsertEnabled() // smart inserting is enabled
			&& command.length == 0 && command.text != null && isLineDelimiter(document, command.text)) {

			// handleSmartIndentAfterNewline always returns false. The default indentation
			// therefore still runs, on the possibly rewritten command.
			if (handleSmartIndentAfterNewline(document, command)) {
				return;
			}
		}

		super.customizeDocumentCommand(document, command);
	}

	/**
	 * Returns the document offset where the line's leading whitespace ends, not an indent width.
	 * Returns 0 on a bad location.
	 */
	private int getCurrentIndent(IDocument document, DocumentCommand command) {

		int indentOffset = command.offset;
		// At the end of the document, steps back one character so the offset lies on the last
		// line.
		if (indentOffset == document.getLength()) {
			indentOffset -= 1;
		}

		try {
			IRegion lineInfo = document.getLineInformationOfOffset(indentOffset);
			int start = lineInfo.getOffset(); // start of line
			return findEndOfWhiteSpace(document, start, command.offset);
		} catch (BadLocationException exc) {
			System.out.println("## bad-location: " + exc);
		}
		return 0;
	}

	private SourceState getSourceState() {
		return dsEditor.getSyntaxChecker().getSourceState();
	}

	private boolean handleSmartIndentAfterNewline(IDocument document, DocumentCommand command) {

		int docLength = document.getLength();
		// With offset -1 or an empty document, there is no line to inspect.
		if (command.offset == -1 || docLength == 0) {
			return false;
		}

		int pos = command.offset;
		if (command.offset == document.getLength()) {
			pos = command.offset - 1;
		}

		SourceState state = getSourceState();

		// get syntax state
		SourceLine sourceLine = state.locatePosition(pos);
		if (sourceLine != null) {

			SourceToken lastToken = sourceLine.getLastToken();
			if (lastToken != null) {
				if (lastToken.getToken().kind == DemandScriptParserConstants.LBRACE) {

					StringBuffer insertText = new StringBuffer(command.text);

					try {
						IRegion lineInfo = document.getLineInformationOfOffset(pos);

						int start = lineInfo.getOffset(); // start of line
						int end = findEndOfWhiteSpace(document, lineInfo.getOffset(), command.offset);

						// Only an indented line with nothing but whitespace after the caret gets the
						// extra indent, and the closing brace while its block lacks one. Otherwise the
						// delimiter is inserted as typed.
						int lineEnd = lineInfo.getOffset() + lineInfo.getLength();
						if (end > start && document.get(command.offset, lineEnd - command.offset).trim().length() == 0) {

							insertText.append(document.get(start, end - start));
							insertText.append("\t"); // indent

							// place caret offset after location indentation (leading whitespace) and the TAB
							command.caretOffset = command.offset + insertText.length();
							command.shiftsCaret = false;

							// close the block only while the document has more opening than closing braces
							if (getBraceBalance(state) > 0) {
								insertText.append(TextUtilities.getDefaultLineDelimiter(document));
								insertText.append(document.get(start, end - start));
								insertText.append("}");
							}
						}

					} catch (BadLocationException exc) {
						// ignore - do nothing if the location is invalid
					}

					// set the executed command to the adopted text from above
					command.text = insertText.toString();

				}
			}
		}
		return false;
	}

	/**
	 * Returns the number of opening brace tokens minus the number of closing brace tokens of all
	 * lines.
	 */
	private int getBraceBalance(SourceState state) {
		int balance = 0;
		for (SourceLine line = state.getFirstLine(); line != null; line = line.getNext()) {
			List<SourceToken> tokens = line.getSourceTokens();
			if (tokens != null) {
				for (SourceToken token : tokens) {
					if (token.getToken().kind == DemandScriptParserConstants.LBRACE)
						balance++;
					else if (token.getToken().kind == DemandScriptParserConstants.RBRACE)
						balance--;
				}
			}
		}
		return balance;
	}

	private boolean smartInsertEnabled() {
		return true;
	}

	private boolean isLineDelimiter(IDocument document, String text) {
		String delimiters[] = document.getLegalLineDelimiters();
		if (delimiters != null) {
			return TextUtilities.equals(delimiters, text) > -1;
		}
		return false;
	}

}
