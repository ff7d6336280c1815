package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.core.pipelet.CartridgePipelet;

/**
 * Implemented by wizards that work on a single pipelet, such as EditPipeletPropertiesWizard.
 */
public interface IPipeletWizard
{
	/**
	 * Return the pipelet. 
	 * 
	 * @return the pipelet
	 */
	public CartridgePipelet getPipelet();
}
