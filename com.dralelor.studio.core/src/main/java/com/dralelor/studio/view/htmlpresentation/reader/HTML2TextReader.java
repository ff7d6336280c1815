package com.dralelor.studio.view.htmlpresentation.reader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;

/**
 * Reads HTML and turns it into plain text plus the style ranges of the text: bold, italic,
 * headings (bold, larger), font colours, centred or right-aligned paragraphs, line breaks for
 * paragraphs, list items and breaks, whitespace kept only inside pre. The colours of the body tag
 * (text, bgcolor) give the foreground and background of the whole text.
 */
public class HTML2TextReader extends SingleCharReader
{
	private static final int[] HEADING_SIZES = { 200, 150, 120, 100, 100, 100 };

	private final StringBuffer text = new StringBuffer();
	private final List<BeehiveStyleRange> styles = new ArrayList<BeehiveStyleRange>();
	private final Stack<State> states = new Stack<State>();
	private int position = 0;
	private int[] fgRGB;
	private int[] bgRGB;
	private Color fgColor;
	private Color bgColor;

	/** The style in force at a point of the document. */
	private static class State
	{
		String tag;
		int fontStyle = SWT.NONE;
		int fontSize = -1;
		int[] foreground;
		int alignment = BeehiveStyleRange.ALIGN_LEFT;
		boolean pre;

		State copy(String forTag)
		{
			State s = new State();
			s.tag = forTag;
			s.fontStyle = fontStyle;
			s.fontSize = fontSize;
			s.foreground = foreground;
			s.alignment = alignment;
			s.pre = pre;
			return s;
		}

		boolean isPlain()
		{
			return fontStyle == SWT.NONE && fontSize <= 0 && foreground == null && alignment == BeehiveStyleRange.ALIGN_LEFT;
		}
	}

	public HTML2TextReader(Reader reader) throws IOException
	{
		states.push(new State());
		StringBuffer html = new StringBuffer();
		int c;
		while ((c = reader.read()) != -1)
		{
			html.append((char)c);
		}
		parse(html.toString());
	}

	@Override
	public int read() throws IOException
	{
		return position < text.length() ? text.charAt(position++) : -1;
	}

	@Override
	public void close() throws IOException
	{
	}

	public String getProcessedString()
	{
		return text.toString();
	}

	/**
	 * The style ranges in text order; they do not overlap.
	 */
	public List getStyles()
	{
		return styles;
	}

	public TextPresentation getTextPresentation()
	{
		TextPresentation presentation = new TextPresentation();
		for (BeehiveStyleRange style : styles)
		{
			StyleRange range = style.toStyleRange();
			if (range.foreground != null || range.background != null || range.fontStyle != SWT.NONE)
				presentation.addStyleRange(range);
		}
		return presentation;
	}

	public Color getFGColor()
	{
		if (fgColor == null && fgRGB != null)
			fgColor = new Color(null, fgRGB[0], fgRGB[1], fgRGB[2]);
		return fgColor;
	}

	public Color getBGColor()
	{
		if (bgColor == null && bgRGB != null)
			bgColor = new Color(null, bgRGB[0], bgRGB[1], bgRGB[2]);
		return bgColor;
	}

	/**
	 * Frees the colours and fonts made for this text.
	 */
	public void dispose()
	{
		for (BeehiveStyleRange style : styles)
			style.dispose();
		if (fgColor != null)
			fgColor.dispose();
		if (bgColor != null)
			bgColor.dispose();
		fgColor = null;
		bgColor = null;
	}

	private void parse(String html)
	{
		int i = 0;
		int skipDepth = 0;
		while (i < html.length())
		{
			char c = html.charAt(i);
			if (c == '<')
			{
				int end = html.indexOf('>', i);
				if (end < 0)
					end = html.length();
				String tag = html.substring(i + 1, end).trim();
				i = end + 1;
				if (tag.startsWith("!")) //$NON-NLS-1$
					continue;
				String name = tagName(tag);
				if (name.equals("head") || name.equals("script") || name.equals("style")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					skipDepth++;
				else if (name.equals("/head") || name.equals("/script") || name.equals("/style")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					skipDepth = Math.max(0, skipDepth - 1);
				else if (skipDepth == 0)
					handleTag(name, tag);
			}
			else if (c == '&')
			{
				int end = html.indexOf(';', i);
				if (end > i && end - i < 10)
				{
					if (skipDepth == 0)
						appendText(entity(html.substring(i + 1, end)));
					i = end + 1;
				}
				else
				{
					if (skipDepth == 0)
						appendText("&"); //$NON-NLS-1$
					i++;
				}
			}
			else
			{
				int next = i;
				while (next < html.length() && html.charAt(next) != '<' && html.charAt(next) != '&')
					next++;
				if (skipDepth == 0)
					appendText(html.substring(i, next));
				i = next;
			}
		}
	}

	private static String tagName(String tag)
	{
		int end = 0;
		while (end < tag.length() && !Character.isWhitespace(tag.charAt(end)) && tag.charAt(end) != '/' || end == 0 && end < tag.length())
			end++;
		return tag.substring(0, end).toLowerCase();
	}

	private void handleTag(String name, String tag)
	{
		State current = states.peek();
		if (name.equals("b") || name.equals("strong")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			State s = current.copy(name);
			s.fontStyle |= SWT.BOLD;
			states.push(s);
		}
		else if (name.equals("i") || name.equals("em")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			State s = current.copy(name);
			s.fontStyle |= SWT.ITALIC;
			states.push(s);
		}
		else if (name.length() == 2 && name.charAt(0) == 'h' && name.charAt(1) >= '1' && name.charAt(1) <= '6')
		{
			newLine(2);
			State s = current.copy(name);
			s.fontStyle |= SWT.BOLD;
			s.fontSize = HEADING_SIZES[name.charAt(1) - '1'];
			states.push(s);
		}
		else if (name.equals("font")) //$NON-NLS-1$
		{
			State s = current.copy(name);
			int[] color = parseColor(attribute(tag, "color")); //$NON-NLS-1$
			if (color != null)
				s.foreground = color;
			states.push(s);
		}
		else if (name.equals("pre")) //$NON-NLS-1$
		{
			newLine(1);
			State s = current.copy(name);
			s.pre = true;
			states.push(s);
		}
		else if (name.equals("p") || name.equals("div") || name.equals("center")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			newLine(name.equals("p") ? 2 : 1); //$NON-NLS-1$
			State s = current.copy(name);
			String align = name.equals("center") ? "center" : attribute(tag, "align"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if ("center".equalsIgnoreCase(align)) //$NON-NLS-1$
				s.alignment = BeehiveStyleRange.ALIGN_CENTER;
			else if ("right".equalsIgnoreCase(align)) //$NON-NLS-1$
				s.alignment = BeehiveStyleRange.ALIGN_RIGHT;
			states.push(s);
		}
		else if (name.equals("body")) //$NON-NLS-1$
		{
			fgRGB = parseColor(attribute(tag, "text")); //$NON-NLS-1$
			bgRGB = parseColor(attribute(tag, "bgcolor")); //$NON-NLS-1$
		}
		else if (name.equals("br")) //$NON-NLS-1$
		{
			appendRaw("\n"); //$NON-NLS-1$
		}
		else if (name.equals("li")) //$NON-NLS-1$
		{
			newLine(1);
			appendRaw("- "); //$NON-NLS-1$
		}
		else if (name.equals("dd")) //$NON-NLS-1$
		{
			newLine(1);
			appendRaw("\t"); //$NON-NLS-1$
		}
		else if (name.equals("dt") || name.equals("tr") || name.equals("hr") || name.equals("ul") || name.equals("ol") || name.equals("dl")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		{
			newLine(1);
		}
		else if (name.equals("td") || name.equals("th")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			appendRaw("\t"); //$NON-NLS-1$
		}
		else if (name.startsWith("/")) //$NON-NLS-1$
		{
			String open = name.substring(1);
			for (int i = states.size() - 1; i > 0; i--)
			{
				if (open.equals(states.get(i).tag))
				{
					while (states.size() > i)
						states.pop();
					if (open.equals("p") || open.length() == 2 && open.charAt(0) == 'h') //$NON-NLS-1$
						newLine(2);
					else if (open.equals("pre") || open.equals("div") || open.equals("center")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						newLine(1);
					break;
				}
			}
			if (open.equals("ul") || open.equals("ol") || open.equals("dl") || open.equals("table")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				newLine(1);
		}
	}

	/**
	 * Appends text; outside pre, runs of whitespace become one blank and leading blanks of a line
	 * are dropped.
	 */
	private void appendText(String s)
	{
		if (states.peek().pre)
		{
			appendRaw(s);
			return;
		}
		StringBuffer collapsed = new StringBuffer();
		boolean blank = text.length() == 0 || Character.isWhitespace(text.charAt(text.length() - 1));
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c) && c != '\u00a0')
			{
				if (!blank)
					collapsed.append(' ');
				blank = true;
			}
			else
			{
				collapsed.append(c == '\u00a0' ? ' ' : c);
				blank = false;
			}
		}
		appendRaw(collapsed.toString());
	}

	/**
	 * Appends text as it is, recording its style when it is not plain.
	 */
	private void appendRaw(String s)
	{
		if (s.length() == 0)
			return;
		int start = text.length();
		text.append(s);
		State state = states.peek();
		if (state.isPlain())
			return;
		BeehiveStyleRange last = styles.isEmpty() ? null : styles.get(styles.size() - 1);
		if (last != null && last.start + last.length == start && last.fontStyle == state.fontStyle && last.fontSize == state.fontSize
				&& last.foregroundRGB == state.foreground && last.alignment == state.alignment)
		{
			last.length += s.length();
		}
		else
		{
			styles.add(new BeehiveStyleRange(start, s.length(), state.foreground, null, state.fontStyle, state.fontSize, state.alignment));
		}
	}

	/**
	 * Ends the current line and adds empty lines up to the given number of line ends at the end
	 * of the text (none at its start).
	 */
	private void newLine(int count)
	{
		if (text.length() == 0)
			return;
		int have = 0;
		for (int i = text.length() - 1; i >= 0 && text.charAt(i) == '\n' && have < count; i--)
			have++;
		// a blank before the line end is dropped
		while (have == 0 && text.length() > 0 && text.charAt(text.length() - 1) == ' ')
			text.setLength(text.length() - 1);
		for (; have < count; have++)
			text.append('\n');
		trimStyles();
	}

	private void trimStyles()
	{
		while (!styles.isEmpty())
		{
			BeehiveStyleRange last = styles.get(styles.size() - 1);
			if (last.start >= text.length())
				styles.remove(styles.size() - 1);
			else
			{
				if (last.start + last.length > text.length())
					last.length = text.length() - last.start;
				break;
			}
		}
	}

	private static String attribute(String tag, String name)
	{
		String lower = tag.toLowerCase();
		int i = lower.indexOf(name + "="); //$NON-NLS-1$
		while (i > 0 && !Character.isWhitespace(lower.charAt(i - 1)))
			i = lower.indexOf(name + "=", i + 1); //$NON-NLS-1$
		if (i < 0)
			return null;
		int start = i + name.length() + 1;
		if (start >= tag.length())
			return null;
		char quote = tag.charAt(start);
		if (quote == '"' || quote == '\'')
		{
			int end = tag.indexOf(quote, start + 1);
			return tag.substring(start + 1, end < 0 ? tag.length() : end);
		}
		int end = start;
		while (end < tag.length() && !Character.isWhitespace(tag.charAt(end)) && tag.charAt(end) != '/')
			end++;
		return tag.substring(start, end);
	}

	/**
	 * Reads "#rrggbb" (or "rrggbb") and the basic colour names; null if not understood.
	 */
	static int[] parseColor(String value)
	{
		if (value == null)
			return null;
		String v = value.trim().toLowerCase();
		String[][] names = { { "black", "000000" }, { "white", "ffffff" }, { "red", "ff0000" }, { "green", "008000" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				{ "blue", "0000ff" }, { "yellow", "ffff00" }, { "gray", "808080" }, { "grey", "808080" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		for (int i = 0; i < names.length; i++)
		{
			if (names[i][0].equals(v))
				v = names[i][1];
		}
		if (v.startsWith("#")) //$NON-NLS-1$
			v = v.substring(1);
		if (v.length() != 6)
			return null;
		try
		{
			return new int[] { Integer.parseInt(v.substring(0, 2), 16), Integer.parseInt(v.substring(2, 4), 16), Integer.parseInt(v.substring(4, 6), 16) };
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static String entity(String name)
	{
		if (name.startsWith("#")) //$NON-NLS-1$
		{
			try
			{
				int code = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X') ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
				return Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : String.valueOf((char)code);
			}
			catch (NumberFormatException e)
			{
				return "&" + name + ";"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		String[][] entities = { { "lt", "<" }, { "gt", ">" }, { "amp", "&" }, { "quot", "\"" }, { "apos", "'" }, { "nbsp", "\u00a0" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
		for (int i = 0; i < entities.length; i++)
		{
			if (entities[i][0].equals(name.toLowerCase()))
				return entities[i][1];
		}
		return "&" + name + ";"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
