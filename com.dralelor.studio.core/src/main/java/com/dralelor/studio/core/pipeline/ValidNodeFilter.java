/*
 * Accepts only elements whose exists() is true; VALID_NODE_FILTER holds a shared instance.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementFilter;

public class ValidNodeFilter implements IBeehiveElementFilter {
	static IBeehiveElementFilter VALID_NODE_FILTER = new ValidNodeFilter();

	public boolean accept(final BeehiveElement element) {
		return element.exists();
	}
}
