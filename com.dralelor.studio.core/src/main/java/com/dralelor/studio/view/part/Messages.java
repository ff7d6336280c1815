package com.dralelor.studio.view.part;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages class that uses a resource bundle to return the localized message text used for errors, exceptions and user-displayed output.
 */
public class Messages {

	/**
	 * Loaded once when the class initialises. A missing bundle makes that initialisation fail, not
	 * individual lookups.
	 */
	private static final String BUNDLE_NAME = "com.dralelor.studio.view.part.viewpart"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Gets the string associated with this key from the bundle
	 * @param key The key to look up that has a table entry.
	 * @return The string value associated with the key from the bundle.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key shows up in the UI as "!key!" instead of throwing.
			return '!' + key + '!';
		}
	}
}
