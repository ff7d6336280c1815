/*
 * Looks up localized strings in one resource bundle loaded when the class initializes; a missing
 * key returns the key wrapped in exclamation marks, e.g. "!FunctionInfos.X!", instead of throwing.
 */
package com.dralelor.studio.core.template.isml.parser.info;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.dralelor.studio.core.template.isml.parser.info.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = 
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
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
