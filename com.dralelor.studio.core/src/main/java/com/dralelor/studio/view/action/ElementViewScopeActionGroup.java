package com.dralelor.studio.view.action;

import com.dralelor.studio.view.BaseElementView;

import org.eclipse.jface.action.IAction;

/**
 * Groups the registration of the scope actions of a BaseElementView.
 * 
 */
public class ElementViewScopeActionGroup extends BeehiveViewActionGroup
{

	/**
	 * Constructs the group.
	 * @param view the view to receive the actions
	 */
	public ElementViewScopeActionGroup(BaseElementView view)
	{
		super(view);
	}

	/**
	 * @see org.eclipse.ui.actions.ActionGroup#createActions()
	 */
	public IAction[] createActions()
	{
		// Both casts rely on the constructor accepting only a BaseElementView. The array order is
		// the order the actions are registered in.
		return new IAction[] { (IAction) new ChangeSearchScopeAction((BaseElementView) getBeehiveView()),
				(IAction) new CartridgeInScopeAction((BaseElementView) getBeehiveView()) };
	}

}
