/*
 * Opens a new CartridgeProjectCreationWizard on each createWizard call and answers true to the
 * base action's workspace check.
 */
package com.dralelor.studio.wizard.cartridge;

import com.dralelor.studio.ui.actions.AbstractOpenWizardAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

public class NewCartridgeWizardAction extends AbstractOpenWizardAction
{

	@Override
	protected Wizard createWizard() throws CoreException
	{
		return new CartridgeProjectCreationWizard();
	}

	
	@Override
	protected boolean checkWorkspaceNotEmpty()
	{
		return true;
	}
}
