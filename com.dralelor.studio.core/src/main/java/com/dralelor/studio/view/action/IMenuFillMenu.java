package com.dralelor.studio.view.action;

import org.eclipse.jface.action.IMenuManager;

/**
 * Make filling context menu available.
 * 
 */
public interface IMenuFillMenu
{

	/**
	 * Fill the context menu.
	 * @param menu a <code>IMenuManager</code> to add actions to
	 */
	public void fillContextMenu(IMenuManager menu);

}
