/*
 * Narrows the generic element check to pipelets: each checked element is filtered by type, only
 * cartridge pipelets reach the subclass hook, and all results share one category.
 */
package com.dralelor.studio.core.pipelet.checksupport;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;
import com.dralelor.studio.core.pipelet.CartridgePipelet;

public abstract class PipeletChecker extends BeehiveElementCheckSupport
{

	protected static final String CATEGORY_PIPELETS = "Pipelets"; //$NON-NLS-1$

	@Override
	public String getCategory()
	{
		return CATEGORY_PIPELETS;
	}

	@Override
	public void checkElement(BeehiveElement beehiveElement, BeehiveElementCheckContext context)
			throws BeehiveCoreException
	{
		// Elements of any other type, and a null element, fail the instanceof test and are
		// skipped, so subclasses only ever see pipelets.
		if (beehiveElement instanceof CartridgePipelet)
		{
			checkPipelet((CartridgePipelet) beehiveElement, context);
		}
	}

	public abstract void checkPipelet(CartridgePipelet pipelet, BeehiveElementCheckContext context)
			throws BeehiveCoreException;

}
