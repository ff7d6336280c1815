/*
 * Replacement of a small string utility of an outside library that cannot be had. Written from its
 * callers in the Studio (DemandScriptParser's token dump and toString, SyntaxTreeNode's "Illegal
 * token" message): it renders a string as a quoted source literal.
 */
package modelobjects.util;

public class SourceString {

	/** s as a double-quoted literal. */
	public static String toSource(String s) {
		return toSource(s, '"');
	}

	/**
	 * s between the given quotes, with the quote, the backslash, line ends and tabs escaped and
	 * other control and non-ASCII characters written as \\uXXXX.
	 */
	public static String toSource(String s, char quote) {
		if (s == null)
			return "null"; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append(quote);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\n':
				sb.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				sb.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				sb.append("\\t"); //$NON-NLS-1$
				break;
			case '\\':
				sb.append("\\\\"); //$NON-NLS-1$
				break;
			default:
				if (c == quote) {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04x", Integer.valueOf(c))); //$NON-NLS-1$
				} else {
					sb.append(c);
				}
			}
		}
		sb.append(quote);
		return sb.toString();
	}
}
