package com.dralelor.studio.core;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Default preference initializer for the Studio global prefs
 */
public class BeehivePreferencesInitializer extends AbstractPreferenceInitializer {

	/**
	 * Sets the default preferences
	 */
	public void initializeDefaultPreferences() {
		// Setting the defaults also runs the migration of the old locale keys.
		BeehiveOptions.getOptions().initializeDefaultOptions();
	}

}
