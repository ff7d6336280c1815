package com.dralelor.studio.view.action;

import com.dralelor.studio.view.dnd.BeehiveClipboard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/** Copies the selected elements to the clipboard. */
public class CopyAction extends BeehiveClipboardAction implements IGlobalActionHandler, IMenuGroup
{
	/**
	 * Creates a new action.
	 * 
	 * @param site
	 *            the site providing context information for this action
	 * @param clipboard
	 *            the clipboard used by this action
	 */
	public CopyAction(IWorkbenchSite site, BeehiveClipboard clipboard)
	{
		super(site, clipboard);
		setId("BeehiveElementCopy"); //$NON-NLS-1$
		// In JFace action text, & marks the mnemonic and the part after @ is shown as the
		// accelerator.
		setText("&Copy@Ctrl+C"); //$NON-NLS-1$
		setToolTipText("Copy the selected elements"); //$NON-NLS-1$

		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
	}

	/** Returns Copy global action id */
	public String getGlobalActionID()
	{
		// Binds this action to the workbench's standard Copy command.
		return ActionFactory.COPY.getId();
	}

	/**
	 * Returns the reorganize group.
	 */
	public String getGroupName()
	{
		return "group.reorganize"; //$NON-NLS-1$
	}

	/** Enables this action for non-empty selections. */
	protected void selectionChanged(IStructuredSelection structuredSelection)
	{
		// Enabled for any non-empty selection, even when none of its elements can be copied. Run
		// then copies only those that can.
		setEnabled(!structuredSelection.isEmpty());
	}

	/**
	 * Copies the selection to the clipboard.
	 * 
	 * @param structuredSelection
	 *            the selection
	 */
	protected void run(IStructuredSelection structuredSelection)
	{
		CopyTools.copy(structuredSelection, getClipboard());
	}
}
