/*
 * Java quick-assist processor that offers one proposal per pipelet property while a compilation
 * unit that adapts to a pipelet is edited. hasAssists and getAssists both resolve the pipelet
 * through getPipelet, which adapts the unit's resource to BeehiveElement. getAssists also needs
 * the document from the JDT document provider, and wraps each of the pipelet's properties in a
 * PipeletAssistCompletionProposal. When there is no pipelet or no document, it returns the shared
 * empty array.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementFilter;
import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jdt.ui.text.java.IInvocationContext;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jdt.ui.text.java.IProblemLocation;
import org.eclipse.jdt.ui.text.java.IQuickAssistProcessor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.FileEditorInput;

public class PipeletQuickAssistProcessor implements IQuickAssistProcessor
{
	/**
	 * Shared empty result, so no new empty array is allocated each time no pipelet applies.
	 */
	private static final IJavaCompletionProposal[] NULL_PROPOSAL = new IJavaCompletionProposal[0];

	public boolean hasAssists(IInvocationContext ictx) throws CoreException
	{
		// Assists are offered for any position in a pipelet's source, whatever the selection or
		// problems.
		CartridgePipelet pipelet = getPipelet(ictx);
		if (pipelet != null) { return true; }

		return false;
	}

	public IJavaCompletionProposal[] getAssists(IInvocationContext ictx, IProblemLocation[] problems) throws CoreException
	{
		CartridgePipelet pipelet = getPipelet(ictx);
		if (pipelet != null)
		{
			IDocument document = getDocument(ictx);
			if (document != null)
			{
				// The selected text is read only when something is selected; it has no effect on
				// which proposals are built.
				if (ictx.getSelectionLength() > 0)
				{
					try
					{
						String s = document.get(ictx.getSelectionOffset(), ictx.getSelectionLength());
						System.out.println(s);
					}
					catch (BadLocationException e)
					{
						e.printStackTrace();
					}
				}

				BeehiveElement[] elements = BeehiveElement.getMatchingElements(pipelet.getPipeletProperties(),
						new IBeehiveElementFilter()
						{
							public boolean accept(BeehiveElement el)
							{
								// all pipelet properties are accepted
								return true;
							}
						});

				// One proposal per matched element; each element is cast to
				// CartridgePipeletProperty, so the property list must hold only properties.
				IJavaCompletionProposal[] proposals = new IJavaCompletionProposal[elements.length];

				for (int i = 0; i < elements.length; i++)
				{
					proposals[i] = new PipeletAssistCompletionProposal((CartridgePipeletProperty) elements[i]);
				}
				return proposals;
			}
		}

		return NULL_PROPOSAL;
	}

	/**
	 * Returns null unless the adapter is a CartridgePipelet; other BeehiveElement kinds are turned
	 * away too.
	 */
	protected CartridgePipelet getPipelet(IInvocationContext ictx)
	{
		// get the resource the assists are being processed for.
		ICompilationUnit compUnit = ictx.getCompilationUnit();
		IResource compResource = compUnit.getResource();

		// check if the resource adapts to a cartridge pipelet.
		Object adapted = compResource.getAdapter(BeehiveElement.class);
		if (adapted instanceof CartridgePipelet) { return (CartridgePipelet) adapted; }
		return null;
	}

	protected IDocument getDocument(IInvocationContext ictx) throws JavaModelException
	{
		// The resource is cast to IFile, so the unit must be backed by a workspace file; the
		// document comes from JDT's shared document provider for that file's editor input.
		return JavaUI.getDocumentProvider().getDocument(new FileEditorInput((IFile) ictx.getCompilationUnit().getResource()));
	}

}
