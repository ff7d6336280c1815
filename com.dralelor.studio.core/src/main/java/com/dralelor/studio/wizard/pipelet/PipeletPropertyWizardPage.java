package com.dralelor.studio.wizard.pipelet;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import org.eclipse.jface.wizard.WizardPage;

/**
 * The abstract base of all Pipelet property editor wizard pages.
 */
public abstract class PipeletPropertyWizardPage extends WizardPage {

	/**
	 * The page name is the key used by Wizard.getPage.
	 */
	public PipeletPropertyWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Returns the pipelet property that holds the editor to configure.
	 */
	public CartridgePipeletProperty getPipeletProperty() {
		// The owning wizard must implement IPipeletPropertyWizard, or this cast fails.
		return ((IPipeletPropertyWizard)getWizard()).getPipeletProperty();
	}
	
	/**
	 * Empty implementation.
	 * Use this method to initialize the wizard page with the pipelet property
	 * editor attributes. It is called prior to the page gets displayed.
	 */
	public void init() {
	}
	
	/**
	 * Empty implementation.
	 * Use this method to synchronize the pipelet property editor attributes with
	 * the attributes of the wizard page.
	 */
	public void synchronizeProperties() {
	}
}
