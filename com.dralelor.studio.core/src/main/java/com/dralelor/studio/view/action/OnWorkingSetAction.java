/*
 * Opens the workbench working-set dialog in single-selection mode and passes the chosen set to the
 * subclass's `handleWorkingSet`.
 */
package com.dralelor.studio.view.action;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.IWorkingSetSelectionDialog;

public abstract class OnWorkingSetAction extends Action
{
	private IWorkbenchSite site = null;

	public OnWorkingSetAction(IWorkbenchSite site)
	{
		super("Working Set...");
		this.site = site;
	}

	public void run()
	{
		IWorkingSetManager manager =
				PlatformUI.getWorkbench().getWorkingSetManager();
		// False requests single selection.
		IWorkingSetSelectionDialog dialog =
				manager.createWorkingSetSelectionDialog(site.getShell(), false);
		int result = dialog.open();
		if (result == Window.OK)
		{
			IWorkingSet workingSet[] = dialog.getSelection();
			// The handler runs only after OK with exactly one set; cancel or an empty result does
			// nothing.
			if (workingSet != null && 1 == workingSet.length)
			{
				handleWorkingSet(workingSet[0]);
			}
		}
	}

	protected abstract void handleWorkingSet(IWorkingSet workingSet);
}
