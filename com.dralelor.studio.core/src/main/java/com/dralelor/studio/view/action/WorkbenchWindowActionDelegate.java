package com.dralelor.studio.view.action;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.util.SelectionUtils;

import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Base for window action delegates that enable an action from the Beehive element found in the
 * current selection; subclasses refine this through the needs hooks and the typed selectionChanged
 * overloads.
 */
public abstract class WorkbenchWindowActionDelegate implements IWorkbenchWindowActionDelegate
{
	private IWorkbenchWindow window;
	private BeehiveElement selectedBeehiveElement;
	private ISelection selection;

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{
		// noop
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
		this.window = window;
	}

	/**
	 * Extracts selected beehive element information from the given selection.
	 * The action handler takes whatever action on the selected beehive element,
	 * depending on the implementation of
	 * {@link #selectionChanged(IAction, IStructuredSelection)}.
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		// An empty selection changes nothing: the previous selection, element and enabled state
		// stay as they were.
		if (!selection.isEmpty())
		{
			this.selection = selection;
			this.selectedBeehiveElement = SelectionUtils.getBeehiveElementFromSelection(selection);

			// Checks run in order, missing element first, then element without a project; only
			// when both pass does the typed handler decide.
			if (needsSelectedBeehiveElement()&& this.selectedBeehiveElement == null)
			{
				action.setEnabled(false);
			}
			else if (needsProjectBeehiveElement() && (this.selectedBeehiveElement == null || this.selectedBeehiveElement.getProject() == null))
			{
				action.setEnabled(false);
			}
			else
			{
				// A selection that is neither structured nor text leaves the enabled state
				// unchanged.
				if (selection instanceof IStructuredSelection)
				{
					selectionChanged(action, (IStructuredSelection) selection);
				}
				else if (selection instanceof ITextSelection)
				{
					selectionChanged(action, (ITextSelection) selection);
				}
			}
		}
	}

	/**
	 * Implementation of handlers that takes an action on structured selection.
	 * 
	 * @param action
	 *            action
	 * @param selection
	 *            selection
	 */
	protected void selectionChanged(IAction action, IStructuredSelection selection)
	{
		action.setEnabled(true);
	}

	/**
	 * Implementation of handlers that takes an action on text selection.
	 * 
	 * @param action
	 *            action
	 * @param selection
	 *            selection
	 */
	protected void selectionChanged(IAction action, ITextSelection selection)
	{
		// Text selections disable the action unless a subclass overrides this.
		action.setEnabled(false);
	}

	/**
	 * Returns the selected beehive element.
	 * 
	 * @return the selected beehive element
	 */
	protected BeehiveElement getSelectedBeehiveElement()
	{
		return this.selectedBeehiveElement;
	}

	/**
	 * Returns all beehive elements of the current selection.
	 * @return a set of beehive elements representing the selection
	 */
	protected Set getSelectedBeehiveElements()
	{
		return SelectionUtils.getAllBeehiveElementsFromSelection(this.selection);
	}

	/**
	 * Returns whether this handler needs a beehive element or not. By default, it needs a beehive element.
	 * @return true if selected beehive element is required for the action, otherwise 
	 * <code>false</code>.
	 */
	protected boolean needsSelectedBeehiveElement()
	{
		return true;
	}

	/**
	 * Returns true if a beehive element assigned to a beehive project is needed, false otherwise.
	 * Default implementation returns <code>true</code>.
	 * @return <code>true</code> if a beehive element with a project
	 * must be selected to perform the action successfully, otherwise
	 * <code>false</code>.
	 */
	protected boolean needsProjectBeehiveElement()
	{
		return true;
	}

	/**
	 * Returns the current selection.
	 * 
	 * @return the selection
	 */
	public ISelection getSelection()
	{
		return this.selection;
	}

	/**
	 * Returns the current selection if it is a structured selection.
	 * 
	 * @return the structured selection, or <code>null</code>
	 */
	public IStructuredSelection getStructuredSelection()
	{
		// Null when the last non-empty selection was not structured, or when none has been seen
		// yet.
		return (this.selection instanceof IStructuredSelection) ? (IStructuredSelection) this.selection
				: null;
	}

	/**
	 * Returns the window.
	 * 
	 * @return the window
	 */
	public IWorkbenchWindow getWindow()
	{
		return window;
	}
}
