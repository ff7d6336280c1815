package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

/**
 * Interface for wizards with an associated {@link CartridgePipeletProperty} object
 */
public interface IPipeletPropertyWizard
{
	/**
	 * Return the property
	 * 
	 * @return the property
	 */
	public CartridgePipeletProperty getPipeletProperty();
	
}
