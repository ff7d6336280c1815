/*
 * Marks workbench adapters by type alone; it declares no members.
 */
package com.dralelor.studio.core.common;

public interface ILongRunningWorkbenchAdapter {
	// marker interface
}
