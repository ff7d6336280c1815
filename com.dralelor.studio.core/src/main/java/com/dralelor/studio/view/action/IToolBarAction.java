package com.dralelor.studio.view.action;

/**
 * Make action provide access to toolbar.
 * 
 */
public interface IToolBarAction
{
	/**
	 * Returns the group name in menu or <code>null</code> to add to default group.
	 */
	public String getActionGroup();
}
