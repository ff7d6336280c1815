package com.dralelor.studio.view.action;

/**
 * Implement this interface to delegate work to a global workbench action.
 * 
 */
public interface IGlobalActionHandler
{
	/**
	 * Returns the global action ID to delegate work to.
	 * @return the global action ID, e.g. the id of {@link org.eclipse.ui.actions.ActionFactory#DELETE}
	 */
	public String getGlobalActionID();
}
