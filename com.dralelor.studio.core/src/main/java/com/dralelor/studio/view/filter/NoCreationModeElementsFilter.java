/*
 * Hides Beehive elements that are working copies. A shared instance is kept in a static field, and
 * the label is empty; non-Beehive elements pass through the base class.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.viewers.Viewer;

public class NoCreationModeElementsFilter extends BeehiveViewFilter
{
	/**
	 * Shared instance, so callers can reuse one filter instead of creating new ones.
	 */
	public static BeehiveViewFilter noCreationModeElementsFilter = new NoCreationModeElementsFilter();
	
	public String getLabel()
	{
		return "";
	}

	protected boolean select(Viewer viewer, Object parentElement, BeehiveElement workCopy)
	{
		return !workCopy.isWorkingCopy();
	}
}
