/*
 * Adds a form of the referenced-elements query that takes a search context into account.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;

public interface IReferencesBeehiveElementInContext extends IReferencesBeehiveElement {

	public Object[] getReferencedBeehiveElements(BeehiveElementSearchContext context);
	
}
