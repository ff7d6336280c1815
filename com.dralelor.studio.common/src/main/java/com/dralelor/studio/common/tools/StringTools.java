package com.dralelor.studio.common.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String helpers.
 */
public class StringTools
{
	private StringTools()
	{
	}

	/**
	 * Whether the string holds more than white space.
	 */
	public static boolean hasContent(String s)
	{
		return s != null && s.trim().length() > 0;
	}

	/**
	 * The string, or "" for null.
	 */
	public static String notNull(String s)
	{
		return notNull(s, ""); //$NON-NLS-1$
	}

	/**
	 * The string, or the default for null.
	 */
	public static String notNull(String s, String defaultValue)
	{
		return s != null ? s : defaultValue;
	}

	/**
	 * Whether one of the strings equals s.
	 */
	public static boolean contains(String[] strings, String s)
	{
		for (int i = 0; i < strings.length; i++)
		{
			if (strings[i].equals(s))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The parts of s between the separators; empty parts are dropped, so "a:1," gives "a:1".
	 */
	public static String[] asList(String s, char separator)
	{
		List<String> parts = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(s, String.valueOf(separator));
		while (tokenizer.hasMoreTokens())
		{
			parts.add(tokenizer.nextToken());
		}
		return parts.toArray(new String[parts.size()]);
	}

	public static String[] asListUsingComma(String s)
	{
		return asList(s, ',');
	}
}
