/*
 * Lets the user retype the text of a single selected watch expression from a view.
 * selectionChanged keeps the expression only when the selection holds exactly one
 * BeehiveExpression and enables the action accordingly. run opens a dialog on the view's shell,
 * prefilled with the current text, and writes the accepted text back as the expression's object
 * path.
 */
package com.dralelor.studio.debug.ui.actions;

import com.dralelor.studio.debug.model.BeehiveExpression;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class EditWatchExpression implements IViewActionDelegate
{
	private IViewPart view;
	private BeehiveExpression expression;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	@Override
	public void init(IViewPart part)
	{
		// run needs this view for its shell, so init must precede run.
		view = part;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action)
	{
		if (expression != null)
		{

			IInputValidator inputValidator = new IInputValidator()
			{
				public String isValid(String newText)
				{
					return null;
				}

			};

			InputDialog dlg =
				new InputDialog(view.getViewSite().getShell(), "Watch Expression", "Edit watch expression:", expression.getExpressionText(), inputValidator);
			// Cancelling, or confirming an empty entry, leaves the expression unchanged.
			if (Window.OK == dlg.open() && !"".equals(dlg.getValue()))
			{
				expression.setObjectPath(dlg.getValue());
			}
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		// Cleared first so that a later empty, multiple or non-expression selection cannot leave a
		// stale expression for run.
		expression = null;
		if (!selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			
			if (1 == structuredSelection.size() && structuredSelection.getFirstElement() instanceof BeehiveExpression)
			{
				expression = (BeehiveExpression)structuredSelection.getFirstElement();
			}
		
		}
		action.setEnabled(expression != null);
	}

}
