/*
 * Lets an element reload its state, reporting failures as a CoreException.
 */
package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.CoreException;

public interface IRefreshable {

	public void refresh() throws CoreException;
	
}
