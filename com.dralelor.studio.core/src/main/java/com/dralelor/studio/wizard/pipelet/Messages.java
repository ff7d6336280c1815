/*
 * Reads strings from the pipeletwizard resource bundle, which is loaded once when the class
 * initializes. A missing key returns the key wrapped in exclamation marks, for example
 * "!Foo.Title!", instead of throwing.
 */
package com.dralelor.studio.wizard.pipelet;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class to access messages in bundle
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.dralelor.studio.wizard.pipelet.pipeletwizard";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	
	private Messages() 
	{
	}

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return '!' + key + '!';
		}
	}
}
