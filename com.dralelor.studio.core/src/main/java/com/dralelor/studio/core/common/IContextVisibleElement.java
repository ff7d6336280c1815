package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;

/**
 * Used for beehive elements that might have different visibility depending
 * on the search context.  
 */
public interface IContextVisibleElement {
	/**
	 * Whether it is visible.
	 * 
	 * @param context the search context
	 * 
	 * @return true if yes false otherwise.
	 */
	boolean isVisibleInContext(BeehiveElementSearchContext context);
	
	/**
	 * Returns the elements whose visibility in the given search context is affected by the change
	 * event.
	 */
	BeehiveElement[] affectsVisibilityInContext(IBeehiveElementChangeEvent changeEvent, BeehiveElementSearchContext context);
}
