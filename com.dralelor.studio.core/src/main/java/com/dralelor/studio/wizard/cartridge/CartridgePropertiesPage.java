package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.view.BeehiveViewPart;
import com.dralelor.studio.view.part.CartridgePropertiesPart;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for editing the properties of the cartridge being created.
 */
public class CartridgePropertiesPage extends AbstractCartridgeCreationWizardPage
{

	/**
	 * Read only when the view part is created, so changing it afterwards does not affect an
	 * existing control.
	 */
	protected boolean includeLocaleSupportChoice;

	/**
	 * Initiate the wizard page without adding locale selection component in this wizard page
	 * @param pageName
	 */
	public CartridgePropertiesPage(String pageName) {

		// Defaults to showing no locale selection.
		this(pageName, false);

	}

	/**
	 * constructor
	 * @param pageName
	 * @param includeLocaleSupportChoice
	 * 		When locale selection should be included under this wizard page
	 */
	public CartridgePropertiesPage(String pageName, boolean includeLocaleSupportChoice) {

		super(pageName);

		this.includeLocaleSupportChoice = includeLocaleSupportChoice;

		setTitle(Messages.getMessageHandler().getString("CartridgePropertiesPage.Title"));
		setDescription(Messages.getMessageHandler().getString("CartridgePropertiesPage.Description"));

	}

	@Override
	protected BeehiveViewPart createViewPart(Composite parent) {
		// Uses getWizard(), so the page must already be added to a wizard when its control is
		// created.
		CartridgePropertiesPart viewPart = new CartridgePropertiesPart(parent,
				getWizard().getContainer(), includeLocaleSupportChoice);

		return viewPart;
	}

}
