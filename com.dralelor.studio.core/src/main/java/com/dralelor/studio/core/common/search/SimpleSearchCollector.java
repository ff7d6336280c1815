package com.dralelor.studio.core.common.search;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Default implementation for {@link ISearchCollector} that collects the search result in a {@link Set}.
 * 
 * 
 */
class SimpleSearchCollector extends AbstractSearchCollector {

	Set result = null;
	/**
	 * Creates a new instance of the matches collector.
	 */
	SimpleSearchCollector() {
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.core.common.search.ISearchCollector#match(java.lang.Object)
	 */
	public boolean match(Object o) {
		// The set is created on the first match. Until then getResult returns the immutable empty
		// set.
		if(result == null) result = new HashSet();
		
		// Returns false for a duplicate, judged by equals and hashCode.
		return result.add(o);
	}
	
	/**
	 * @return the collected matches, an empty set if nothing was collected
	 */
	public Set getResult() {
		return result != null ? result : Collections.EMPTY_SET;
	}
}
