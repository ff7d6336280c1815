package com.dralelor.studio.ui.actions;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Action (also usable as a workbench window action delegate of an action set) that opens the
 * wizard the subclass creates, initialised with the current selection of the window.
 */
public abstract class AbstractOpenWizardAction extends Action implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow window;

	protected AbstractOpenWizardAction()
	{
		super();
	}

	/**
	 * Creates the wizard to open.
	 */
	protected abstract Wizard createWizard() throws CoreException;

	/**
	 * Returns whether the wizard can be opened: by default only when the workspace holds a project;
	 * otherwise the user is told so.
	 */
	protected boolean checkWorkspaceNotEmpty()
	{
		if (ResourcesPlugin.getWorkspace().getRoot().getProjects().length == 0)
		{
			MessageDialog.openInformation(getShell(), "New", "The workspace contains no project. Create a project first."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	@Override
	public void run()
	{
		if (!checkWorkspaceNotEmpty())
			return;
		try
		{
			Wizard wizard = createWizard();
			if (wizard instanceof IWorkbenchWizard)
				((IWorkbenchWizard)wizard).init(PlatformUI.getWorkbench(), getCurrentSelection());
			WizardDialog dialog = new WizardDialog(getShell(), wizard);
			dialog.create();
			dialog.open();
		}
		catch (CoreException e)
		{
			BeehivePlugin.log(e);
		}
	}

	protected Shell getShell()
	{
		IWorkbenchWindow w = window != null ? window : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return w != null ? w.getShell() : null;
	}

	protected IStructuredSelection getCurrentSelection()
	{
		IWorkbenchWindow w = window != null ? window : PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (w != null)
		{
			ISelection selection = w.getSelectionService().getSelection();
			if (selection instanceof IStructuredSelection)
				return (IStructuredSelection)selection;
		}
		return StructuredSelection.EMPTY;
	}

	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}

	public void run(IAction action)
	{
		run();
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public void dispose()
	{
	}
}
