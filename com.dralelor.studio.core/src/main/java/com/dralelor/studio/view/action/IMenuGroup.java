package com.dralelor.studio.view.action;

/**
 * Implement this interface to assign any element to a menu group.
 * 
 */
public interface IMenuGroup
{
	/**
	 * @return the name of the group.
	 */
	public String getGroupName();
}
