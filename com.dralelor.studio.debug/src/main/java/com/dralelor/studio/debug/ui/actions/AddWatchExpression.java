/*
 * Adds watch expressions to the debug plugin's expression manager from the current structured
 * selection. Each selected object supplies its text either as a plain string or as an IObjectPath.
 * selectionChanged stores the selected objects and enables the action only for a single item with
 * a non-empty path. run then either shows an input dialog prefilled with that path and binds the
 * new expression to the current debug context, or, for several objects, adds without asking each
 * non-empty path not already watched by this debug model.
 */
package com.dralelor.studio.debug.ui.actions;

import com.dralelor.studio.core.pipeline.node.IObjectPath;
import com.dralelor.studio.debug.model.BeehiveDebugElement;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AddWatchExpression implements IWorkbenchWindowActionDelegate, IObjectActionDelegate
{
	/**
	 * Null when the last selection was empty or not structured; otherwise the selection's elements
	 * in order.
	 */
	private Object[] lastSelectedObjects;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	@Override
	public void run(IAction action)
	{
		// Only the first selected object seeds the dialog; with no selection the dialog starts
		// empty.
		final String initialValue = lastSelectedObjects != null ? getObjectPathForSelection(lastSelectedObjects[0])
			: "";
		if (lastSelectedObjects == null || 1 == lastSelectedObjects.length)
		{
			IInputValidator inputValidator = new IInputValidator()
			{
				public String isValid(String newText)
				{
					// Every input is accepted here. The empty-string check after the dialog closes
					// is what rejects blank entries.
					return null;
				}

			};

			InputDialog dlg =
				new InputDialog(Display.getDefault().getActiveShell(), "Watch Expression", "Enter watch expression:",
					initialValue, inputValidator);
			if (Window.OK == dlg.open() && !"".equals(dlg.getValue()))
			{
				IWatchExpression expression =
					DebugPlugin.getDefault().getExpressionManager().newWatchExpression(dlg.getValue());
				DebugPlugin.getDefault().getExpressionManager().addExpression(expression);

				// The context decides where the expression evaluates: a debug element is used as
				// is, a launch contributes its debug target, and anything else leaves the context
				// null.
				IAdaptable context = DebugUITools.getDebugContext();
				IDebugElement element = null;
				if (context instanceof IDebugElement)
				{
					element = (IDebugElement)context;
				}
				else if (context instanceof ILaunch)
				{
					element = ((ILaunch)context).getDebugTarget();
				}
				expression.setExpressionContext(element);
			}
		}
		else
		{
			// check for already watched expressions
			Set watchedExpressions = new HashSet();
			// Only expressions of this debug model count as already watched. Texts are compared
			// exactly, so "a.b" and "a.b " are treated as different and both added.
			IExpression[] expressions = DebugPlugin.getDefault().getExpressionManager().getExpressions(BeehiveDebugElement.getModelID());
			for (int i = 0; i < expressions.length; i++)
			{
				watchedExpressions.add(expressions[i].getExpressionText());
			}

			for (int i = 0; i < lastSelectedObjects.length; i++)
			{
				String watchExpression = getObjectPathForSelection(lastSelectedObjects[i]);
				if ("".equals(watchExpression) || watchedExpressions.contains(watchExpression))
				{
					continue;
				}
				IWatchExpression expression =
					DebugPlugin.getDefault().getExpressionManager().newWatchExpression(watchExpression);
				DebugPlugin.getDefault().getExpressionManager().addExpression(expression);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#selectionChanged(org.eclipse.jface .action.IAction,
	 * org.eclipse.jface.viewers.ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection)
	{
		Object[] selectedObjects = null;
		if (!selection.isEmpty() && selection instanceof IStructuredSelection)
		{
			selectedObjects = ((IStructuredSelection)selection).toArray();
		}
		lastSelectedObjects = selectedObjects;
		action.setEnabled(canRun());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	@Override
	public void init(IWorkbenchWindow window)
	{
		// Nothing to do here yet!
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface .action.IAction,
	 * org.eclipse.ui.IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		// Nothing to do here yet!
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	@Override
	public void dispose()
	{
		// Nothing to do here yet!
	}

	protected boolean canRun()
	{
		// Exactly one selected object is required; none or several disable the action.
		boolean enabled = (lastSelectedObjects != null) && (1 == lastSelectedObjects.length);
		if (enabled)
		{
			// disable if the selection has no object path
			String selection = getObjectPathForSelection(lastSelectedObjects[0]);
			if ("".equals(selection))
			{
				enabled = false;
			}
		}
		return enabled;
	}

	protected String getObjectPathForSelection(Object selection)
	{
		String resultPath = "";
		// Any object that is neither a String nor an IObjectPath yields an empty path, as does an
		// IObjectPath whose path is null, so callers compare against "" without null checks.
		if (selection instanceof String)
			resultPath = (String)selection;
		else if (selection instanceof IObjectPath)
			resultPath = ((IObjectPath)selection).getObjectPath();
		if (resultPath == null)
			resultPath = "";
		return resultPath;
	}
}
