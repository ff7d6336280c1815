/*
 * Completion proposal standing for one pipelet property. Applying it does not edit the given
 * document directly. It points a new AccessPipelineDictionaryAction at the workbench's active
 * editor and lets that action insert the access for the property. The label and extra info both
 * come from AdapterTool for the property.
 */
package com.dralelor.studio.core.pipelet.action;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PlatformUI;

public class PipeletAssistCompletionProposal implements IJavaCompletionProposal
{
	private CartridgePipeletProperty property;

	public PipeletAssistCompletionProposal(CartridgePipeletProperty property)
	{
		this.property = property;
	}

	public int getRelevance()
	{
		// A fixed high relevance, so these proposals sort ahead of proposals with lower relevance
		// values.
		return 100000;
	}

	public void apply(IDocument document)
	{
		// The access goes into the active editor as the Access Pipeline Dictionary action inserts it.
		AccessPipelineDictionaryAction action = new AccessPipelineDictionaryAction();
		// targetEditor is assigned directly because this action instance is not attached to an
		// editor; the window, page and editor in this chain must all be present for apply to work.
		action.targetEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		action.handlePropertySelected(this.property, false);
	}

	public Point getSelection(IDocument document)
	{
		// Null means the proposal sets no new selection after apply.
		return null;
	}

	public String getAdditionalProposalInfo()
	{
		return AdapterTool.getDescription(this.property);
	}

	public String getDisplayString()
	{
		return AdapterTool.getLabel(this.property);
	}

	public Image getImage()
	{
		return null;
	}

	public IContextInformation getContextInformation()
	{
		return new ContextInformation("Context: " + this.property.getIdentifyingName(), "Context huch....");
	}

}
