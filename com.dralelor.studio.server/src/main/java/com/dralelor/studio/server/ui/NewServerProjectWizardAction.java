package com.dralelor.studio.server.ui;

import com.dralelor.studio.ui.actions.AbstractOpenWizardAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.Wizard;

/**
 * This is action implementation that opens new project wizard dialog.
 */
public class NewServerProjectWizardAction extends AbstractOpenWizardAction {

	/**
	 * A fresh wizard is built on each call, so no page state carries over between openings.
	 */
	protected Wizard createWizard() throws CoreException {
		return new NewServerProjectWizard();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralelor.studio.ui.actions.AbstractOpenWizardAction#checkWorkspaceNotEmpty
	 * ()
	 */
	protected boolean checkWorkspaceNotEmpty() {
		// The wizard itself handles workspaces without cartridge projects by omitting the
		// reference page, so this check is constant.
		return true;
	}

}
