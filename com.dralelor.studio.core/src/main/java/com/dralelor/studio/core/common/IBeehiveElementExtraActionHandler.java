package com.dralelor.studio.core.common;

import org.eclipse.jface.action.IAction;

/**
 * Workbench adapters can implement this interface
 * in interested beehive elements.
 */
public interface IBeehiveElementExtraActionHandler {
	/**
	 * Returns the provided actions.
	 * 
	 * @return the provided actions.
	 */
	IAction[] getExtraActions();
}
