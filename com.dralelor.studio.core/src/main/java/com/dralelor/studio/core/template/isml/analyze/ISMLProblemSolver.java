/*
 * Gives template problem fixes a common way to edit the file's text: solveProblem() resolves the
 * element's file, picks a document, hands it to the subclass's solveProblem(IDocument) and
 * releases the document again. When the file is open in an editor, the editor's document is
 * changed and is not saved here. Otherwise a file buffer is connected, edited and committed to
 * disk. Subclasses use getASTNode to find the node the problem refers to, from a colon-separated
 * context string of the node class name and the kinds and offsets of its first and last tokens.
 */
package com.dralelor.studio.core.template.isml.analyze;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver;
import com.dralelor.studio.core.template.CartridgeTemplateFileElement;
import com.dralelor.studio.core.template.isml.parser.ASTISML;
import com.dralelor.studio.core.template.isml.parser.ISMLASTVisitor;
import com.dralelor.studio.core.template.isml.parser.SimpleNode;
import com.dralelor.studio.core.template.isml.parser.Token;
import com.dralelor.studio.ui.editorsupport.EditorUtility;

import java.lang.reflect.InvocationTargetException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The Beehive element problem solver for ISML templates
 */
public abstract class ISMLProblemSolver extends BeehiveElementProblemSolver
{

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.problems.BeehiveElementProblemSolver#solveProblem()
	 */
	public void solveProblem() throws InvocationTargetException, CoreException
	{
		final IResource eclipseResource = (IResource) getBeehiveElement().getAdapter(IResource.class);
		// A resource that is not a file, or a null adapter, makes the call do nothing.
		if (eclipseResource instanceof IFile)
		{
			try
			{
				IEditorPart editor = EditorUtility.isOpenInEditor(eclipseResource);
				if (editor != null)
				{
					IDocumentProvider documentProvider = editor.getAdapter(IDocumentProvider.class);
					// When the editor gives no document provider as an adapter, a text editor's
					// own provider is used.
					if (documentProvider == null && (editor instanceof ITextEditor))
					{
						ITextEditor textEditor = (ITextEditor) editor;
						documentProvider = textEditor.getDocumentProvider();
						documentProvider.getDocument(textEditor);
					}
					if (documentProvider != null)
					{
						try
						{
							IEditorInput input = editor.getEditorInput();
							// connect and the disconnect in the finally block are paired, so the
							// provider's connection count stays balanced even when the fix throws.
							documentProvider.connect(input);
							IDocument document = documentProvider.getDocument(input);
							if (document != null)
							{
								solveProblem(document);
							}
						}
						finally
						{
							documentProvider.disconnect(editor.getEditorInput());
						}
					}
				}

				else
				{
					try
					{
						// The buffer manager only hands out a buffer for a path while it is
						// connected; hence connect comes before getTextFileBuffer and disconnect
						// sits in finally.
						FileBuffers.getTextFileBufferManager().connect(eclipseResource.getFullPath(), new NullProgressMonitor());
						ITextFileBuffer fileBuffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(eclipseResource.getFullPath());
						if (fileBuffer != null)
						{
							solveProblem(fileBuffer.getDocument());
							// Writes the edited buffer back to the file, overwriting it.
							fileBuffer.commit(null, true);
						}
					}
					finally
					{
						FileBuffers.getTextFileBufferManager().disconnect(eclipseResource.getFullPath(), new NullProgressMonitor());
					}
				}
			}
			catch (BadLocationException e)
			{
				throw new BeehiveCoreException(getBeehiveElement(), "Unable to fix cross site scripting problem", e);
			}

		}
	}
	
	protected abstract void solveProblem(IDocument document) throws CoreException, BadLocationException;

	protected SimpleNode getASTNode(IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// Expected form: class name, start token kind, start offset, end token kind, end
			// offset, e.g.
			// com.dralelor.studio.core.template.isml.parser.ASTExpression:5:120:7:131.
			StringTokenizer tokenizer = new StringTokenizer(getProblemResolutionContextString(), ":");

			// get all the infos
			final String astType = tokenizer.nextToken();
			final int sTokenKind = Integer.parseInt(tokenizer.nextToken());
			final int sTokenOffset = Integer.parseInt(tokenizer.nextToken());
			final int eTokenKind = Integer.parseInt(tokenizer.nextToken());
			final int eTokenOffset = Integer.parseInt(tokenizer.nextToken());

			// find the node based on this info
			ASTISML ast = ((CartridgeTemplateFileElement) getBeehiveElement()).getAST(monitor);
			if (ast != null)
			{
				// A one-element array, since the anonymous visitor can only pass a result out
				// through the contents of a captured final variable.
				final SimpleNode[] node = new SimpleNode[1];
				ast.jjtAccept(new ISMLASTVisitor()
				{
					protected void defaultVisit(SimpleNode simpleNode, Object data)
					{
						if (simpleNode.getClass().getName().equals(astType))
						{
							Token sToken = simpleNode.getFirstToken();
							Token eToken = simpleNode.getLastToken();
							// A node matches only when its class name and both boundary tokens'
							// kinds and offsets agree.
							if (sTokenKind == sToken.kind && sTokenOffset == sToken.offset && eTokenKind == eToken.kind && eTokenOffset == eToken.offset)
							{
								setVisitChildren(false);
								node[0] = simpleNode;
							}
						}
					}
				}, null);

				// return the found node
				if (node[0] != null)
					return node[0];
			}
		}
		catch (NullPointerException e)
		{
		}
		catch (NumberFormatException e)
		{
		}
		catch (NoSuchElementException e)
		{
		}

		// Fewer than five fields, a non-numeric field, a null context string, a missing AST or
		// token, and a search with no match all end here.
		throw new BeehiveCoreException(getBeehiveElement(), "Could not determine ast node.");
	}

}
