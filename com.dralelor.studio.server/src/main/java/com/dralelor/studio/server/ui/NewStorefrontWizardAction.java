package com.dralelor.studio.server.ui;

import com.dralelor.studio.ui.actions.AbstractOpenWizardAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * This is action implementation to open the New Storefront Cartridge wizard dialog.
 */
public class NewStorefrontWizardAction extends AbstractOpenWizardAction {

	/**
	 * Default constructor.
	 */
	public NewStorefrontWizardAction() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralelor.studio.ui.actions.AbstractOpenWizardAction#createWizard()
	 */
	protected Wizard createWizard() throws CoreException {
		// A fresh wizard instance is returned on every call, so no state is shared between
		// openings.
		return new StorefrontCartridgeWizard();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.ui.actions.AbstractOpenWizardAction#checkWorkspaceNotEmpty
	 * ()
	 */
	protected boolean checkWorkspaceNotEmpty() {
		// Constant true: this action places no condition on workspace contents before the wizard
		// opens.
		return true;
	}

}
