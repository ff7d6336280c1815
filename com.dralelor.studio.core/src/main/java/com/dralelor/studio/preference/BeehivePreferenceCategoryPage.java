/*
 * Provides the top category preference page, which has no settings of its own. It shows a
 * description that points the user to the child nodes under it, above an empty container.
 */
package com.dralelor.studio.preference;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BeehivePreferenceCategoryPage extends PreferencePage implements IWorkbenchPreferencePage {

	public BeehivePreferenceCategoryPage() {
		noDefaultAndApplyButton();
		// The page adds no controls, so this text is all it shows. The Restore Defaults and Apply
		// buttons are hidden just above it.
		setDescription("Expand the UX Studio node to set preferences. ");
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
