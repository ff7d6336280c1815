/*
 * Replacement of the server maker's library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.foundation.xmlutil;

/**
 * XML text helpers.
 */
public class XMLUtils {

	/**
	 * Escapes the characters that XML (and HTML) markup gives a meaning: &amp; &lt; &gt; and both
	 * quotes. Other characters are kept.
	 */
	public static String encodeXMLString(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				sb.append("&#39;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
