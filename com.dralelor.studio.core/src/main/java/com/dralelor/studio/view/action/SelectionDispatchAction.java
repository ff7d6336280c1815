package com.dralelor.studio.view.action;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Action that dispatches run and selection changes to the structured-selection hooks which
 * subclasses override. The selection is taken from the site's selection provider.
 */
public abstract class SelectionDispatchAction extends Action implements ISelectionChangedListener
{
	private final IWorkbenchSite site;

	protected SelectionDispatchAction(IWorkbenchSite site)
	{
		super();
		this.site = site;
	}

	public IWorkbenchSite getSite()
	{
		return site;
	}

	public Shell getShell()
	{
		return site.getShell();
	}

	public ISelectionProvider getSelectionProvider()
	{
		return site.getSelectionProvider();
	}

	/**
	 * Returns the current selection of the site's selection provider, or null if the site has none.
	 */
	public ISelection getSelection()
	{
		ISelectionProvider provider = getSelectionProvider();
		if (provider != null)
			return provider.getSelection();
		return null;
	}

	/**
	 * No menu group by default. Only subclasses that implement IMenuGroup are added to the context menu
	 * as entries; the others (IMenuFillMenu) use the group for the submenus they fill.
	 */
	public String getGroupName()
	{
		return null;
	}

	/**
	 * Updates the action's enablement for the given selection.
	 */
	public void update(ISelection selection)
	{
		dispatchSelectionChanged(selection);
	}

	@Override
	public void run()
	{
		dispatchRun(getSelection());
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		dispatchSelectionChanged(event.getSelection());
	}

	protected void selectionChanged(IStructuredSelection selection)
	{
		selectionChanged((ISelection)selection);
	}

	protected void selectionChanged(ISelection selection)
	{
		setEnabled(false);
	}

	protected void run(IStructuredSelection selection)
	{
		run((ISelection)selection);
	}

	protected void run(ISelection selection)
	{
	}

	/**
	 * Shows the exception to the user and logs it.
	 */
	protected void handleException(String message, InvocationTargetException exception)
	{
		ActionTools.handleException(message, exception, getShell());
	}

	private void dispatchSelectionChanged(ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
			selectionChanged((IStructuredSelection)selection);
		else
			selectionChanged(selection);
	}

	private void dispatchRun(ISelection selection)
	{
		if (selection instanceof IStructuredSelection)
			run((IStructuredSelection)selection);
		else
			run(selection);
	}
}
