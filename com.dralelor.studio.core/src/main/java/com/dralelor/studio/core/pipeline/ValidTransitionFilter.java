/*
 * Accepts only elements whose exists() is true, the same test as ValidNodeFilter;
 * VALID_TRANSITION_FILTER holds a shared instance.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementFilter;

public class ValidTransitionFilter implements IBeehiveElementFilter {
	static IBeehiveElementFilter VALID_TRANSITION_FILTER = new ValidTransitionFilter();

	public boolean accept(final BeehiveElement element) {
		return element.exists();
	}
}
