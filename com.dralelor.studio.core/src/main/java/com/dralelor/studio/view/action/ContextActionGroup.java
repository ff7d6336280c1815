package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BeehiveView;

import org.eclipse.jface.action.IAction;

/**
 * Special action group to set the connection context.
 * 
 */
public class ContextActionGroup extends BeehiveViewActionGroup
{
	/**
	 * Creates the element group with the given application element view.
	 * 
	 * @param view
	 *            the application element view
	 */
	public ContextActionGroup(BeehiveView view)
	{
		super(view);
	}

	/** Creates the action. */
	public IAction[] createActions()
	{
		// The group always holds exactly one action. Each call creates a new SetContextAction.
		return new IAction[]
		{ new SetContextAction() };
	}
}
