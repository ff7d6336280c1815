package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.WorkingSetHandler;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.ResourceWorkingSetFilter;

/**
 * A filter that can filter resources that are not registered in a certain working set.
 * 
 * Beehive elements are checked against the working set by the WorkingSetHandler,
 * all other elements are handled by the resource working set filter.
 */
public class BeehiveViewWorkingSetFilter extends ResourceWorkingSetFilter {


	/*
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parent, Object element) {
		// The WorkingSetHandler decides only for BeehiveElements while a working set is active.
		// All other cases go to the resource working set filter.
		if (getWorkingSet() != null && element instanceof BeehiveElement) {
			return WorkingSetHandler.select(getWorkingSet(), element);
		} else {
			return super.select(viewer, parent, element);
		}


	}
}
