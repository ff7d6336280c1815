/*
 * Opens each listed Studio preference page in turn in a workbench preference dialog filtered down
 * to that one page. For each page it checks that the page has a control and that performOk returns
 * true, then closes the dialog. setBlockOnOpen(false) makes open return at once so the test can go
 * on, and each page id is passed as the assertion message, so a failure names its page.
 */
package com.dralelor.studio.preference;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Each Studio preference page opens in the workbench preference dialog and stores its values on OK.
 */
@Tag("ui")
public class PreferencePagesTest {

	@Test
	public void pagesOpenAndAcceptOk() {
		String[] pages = { "com.dralelor.studio.preferences", "com.dralelor.studio.preferences.appearance", //$NON-NLS-1$ //$NON-NLS-2$
				"com.dralelor.studio.preferences.internet", "com.dralelor.studio.preferences.templates", //$NON-NLS-1$ //$NON-NLS-2$
				"com.dralelor.studio.preferences.locales", "com.dralelor.studio.preferences.problems", //$NON-NLS-1$ //$NON-NLS-2$
				"com.dralelor.studio.preferences.sourceLocations" }; //$NON-NLS-1$
		for (String id : pages) {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					id, new String[] { id }, null);
			assertNotNull(dialog, id);
			dialog.setBlockOnOpen(false);
			dialog.open();
			IPreferencePage page = (IPreferencePage)dialog.getSelectedPage();
			assertNotNull(page.getControl(), id);
			assertTrue(page.performOk(), id);
			dialog.close();
		}
	}
}
