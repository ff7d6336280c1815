/*
 * Provides a preference page with no settings of its own. It shows only a description that points
 * to its child nodes, above an empty container laid out with a FillLayout.
 */
package com.dralelor.studio.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BeehiveInternetSettingsPage extends PreferencePage implements IWorkbenchPreferencePage {

	public BeehiveInternetSettingsPage() {
		// Hides the Restore Defaults and Apply buttons, as the page holds no values to store or
		// reset.
		noDefaultAndApplyButton();
		setDescription("Expand the node to set internet preferences.");
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());

		return container;
	}

	public void init(IWorkbench workbench) {
		// Nothing to do here.
	}
}
