package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;

/**
 *An IBeehiveElementWrapper wrap an BeehiveElement.
 *The object with this instance are used by "low level"
 *tree/table controls.
 */
public interface IBeehiveElementWrapper
{	
	/**
	 * Return the BeehiveElement element bieing wrapped.
	 */
	BeehiveElement getBeehiveElement();
}
