package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IAction;

/**
 * Make action available.
 * 
 * 
 */
public interface IActionOwner
{

	/**
	 * Get actions
	 * @return an array of <code>IAction</code>
	 */
	public IAction[] getActions();
}
