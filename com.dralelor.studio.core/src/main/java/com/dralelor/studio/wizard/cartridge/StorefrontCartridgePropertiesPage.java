package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.StorefrontCartridgePropertiesPart;

import org.eclipse.swt.widgets.Composite;

/**
 * The page for the Storefront cartridge properties entry
 */
public class StorefrontCartridgePropertiesPage extends CartridgePropertiesPage
{
	/**
	 * Constructor
	 * @param pageName
	 */
	public StorefrontCartridgePropertiesPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * Constructor
	 * @param pageName
	 * @param includeLocaleSupportChoice
	 */
	public StorefrontCartridgePropertiesPage(String pageName, boolean includeLocaleSupportChoice)
	{
		super(pageName, includeLocaleSupportChoice);
	}

	/**
	 * creates and returns the instance of the VIew part
	 * @param parent
	 * @return
	 */
	protected BeehiveViewPart createViewPart(Composite parent)
	{
		// Dereferences getWizard().getContainer(), so it only works once the page belongs to a
		// wizard. The locale flag is the one held by the superclass.
		return new StorefrontCartridgePropertiesPart(parent,this.getWizard().getContainer(),this.includeLocaleSupportChoice);
	}
}
