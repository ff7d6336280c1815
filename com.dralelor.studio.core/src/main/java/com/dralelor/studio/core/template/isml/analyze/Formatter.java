package com.dralelor.studio.core.template.isml.analyze;

/**
 * Text encodings and padding used when a template is evaluated (isprint encoding and padding,
 * the stringToHtml, stringToXml and pad functions).
 */
public class Formatter {

	/**
	 * Encodes the characters with a meaning in HTML: &amp; &lt; &gt; and the double quote.
	 */
	public static String stringToHtml(String s) {
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': result.append("&amp;"); break; //$NON-NLS-1$
				case '<': result.append("&lt;"); break; //$NON-NLS-1$
				case '>': result.append("&gt;"); break; //$NON-NLS-1$
				case '"': result.append("&quot;"); break; //$NON-NLS-1$
				default: result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Encodes the five characters XML predefines entities for.
	 */
	public static String stringToXml(String s) {
		StringBuffer result = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': result.append("&amp;"); break; //$NON-NLS-1$
				case '<': result.append("&lt;"); break; //$NON-NLS-1$
				case '>': result.append("&gt;"); break; //$NON-NLS-1$
				case '"': result.append("&quot;"); break; //$NON-NLS-1$
				case '\'': result.append("&apos;"); break; //$NON-NLS-1$
				default: result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Fills the text with blanks up to the given width: a positive width pads on the right (left
	 * aligned), a negative one on the left (right aligned). Longer text stays as it is.
	 */
	public static String pad(String s, int width) {
		int missing = Math.abs(width) - s.length();
		if (missing <= 0) {
			return s;
		}
		StringBuffer blanks = new StringBuffer(missing);
		for (int i = 0; i < missing; i++) {
			blanks.append(' ');
		}
		return width > 0 ? s + blanks : blanks + s;
	}
}
