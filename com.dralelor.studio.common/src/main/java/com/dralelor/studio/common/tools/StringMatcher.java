package com.dralelor.studio.common.tools;

/**
 * A wildcard pattern: '*' stands for any run of characters, '?' for one character, and '\' quotes
 * the next one. The whole text must match. Done by the platform's
 * {@link org.eclipse.core.text.StringMatcher}, which cannot be subclassed.
 */
public class StringMatcher
{
	private final org.eclipse.core.text.StringMatcher matcher;

	/**
	 * @param pattern the pattern
	 * @param ignoreCase whether upper and lower case count as equal
	 * @param ignoreWildcards whether '*' and '?' are plain characters
	 */
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildcards)
	{
		matcher = new org.eclipse.core.text.StringMatcher(pattern, ignoreCase, ignoreWildcards);
	}

	public boolean match(String text)
	{
		return matcher.match(text);
	}
}
