package com.dralelor.studio.wizard.pipelet.runnable;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.dralelor.studio.wizard.pipelet.pipeletwizard"; //$NON-NLS-1$

	/**
	 * The bundle loads when the class initializes. If it is missing, the class fails to load.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * Get the message for a key in the resource bundle
	 * 
	 * Returns !key! if missing
	 * 
	 * @param key
	 * @return Message corresponding to key in the resource bundle
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key framed in '!', for example "!Foo.Bar!".
			return '!' + key + '!';
		}
	}
}
