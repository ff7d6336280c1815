package com.dralelor.studio.server.ui;

import org.eclipse.ui.dialogs.WizardNewProjectReferencePage;

/**
 * Page of the new server project wizard listing the workspace projects the server uploads.
 */
public class WizardNewServerProjectReferencePage extends WizardNewProjectReferencePage {

	public WizardNewServerProjectReferencePage(NewServerProjectWizard wizard, String pageName) {
		super(pageName);
	}
}
