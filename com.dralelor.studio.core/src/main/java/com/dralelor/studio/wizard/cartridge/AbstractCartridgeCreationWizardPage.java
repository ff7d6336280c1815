/*
 * Page base for cartridge creation, whose view part edits the wizard's shared property provider.
 */
package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.common.IPropertyProvider;
import com.dralelor.studio.wizard.ViewPartWizardPage;

public abstract class AbstractCartridgeCreationWizardPage extends ViewPartWizardPage
{

	public AbstractCartridgeCreationWizardPage(String pageName) {
		super(pageName);
		
		setPageComplete(false);
	}

	private IPropertyProvider getPropertyProvider() {
		// Works only inside a CartridgeProjectCreationWizard; any other wizard makes this cast
		// throw.
		final CartridgeProjectCreationWizard wizard = ( CartridgeProjectCreationWizard ) getWizard();
		
		return wizard.getPropertyProvider();
		
	}

	@Override
	protected Object getInput() {
		return getPropertyProvider();
	}
}
