package com.dralelor.studio.common.tools;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up a plug-in's messages in its resource bundle. A key that the bundle lacks, or any key
 * when there is no bundle at all (the plug-ins pass null when theirs is missing), stands for its
 * own text: getString returns the key, and format uses the key as the pattern.
 */
public class MessageHandler
{
	private final ResourceBundle bundle;

	public MessageHandler(ResourceBundle bundle)
	{
		this.bundle = bundle;
	}

	/**
	 * The message for the key, or the key itself when the bundle has none.
	 */
	public String getString(String key)
	{
		if (bundle == null)
		{
			return key;
		}
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * The message for the key with {0}, {1}, … replaced by the arguments (java.text.MessageFormat
	 * rules).
	 */
	public String format(String key, Object... arguments)
	{
		return MessageFormat.format(getString(key), arguments);
	}
}
