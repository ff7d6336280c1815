package com.dralelor.studio.cartridge.checksupport;

import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckSupport;

/**
 * Base class for all cartridge related check supports
 */
public abstract class CartridgeChecker extends BeehiveElementCheckSupport
{
	private static final String CATEGORY_CARTRIDGE = "Cartridges"; //$NON-NLS-1$

	/**
	 * Every cartridge checker reports under the "Cartridges" category unless a subclass overrides
	 * this.
	 */
	@Override
	public String getCategory()
	{
		return CATEGORY_CARTRIDGE;
	}
}
