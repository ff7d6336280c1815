package com.dralelor.studio.core.template.isml.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The template text for the ISML2ASTTokenManager. It keeps the whole text, so tokens carry their
 * character offset in the document next to their line and column (both 1-based).
 */
public class SimpleCharStream
{
	private final String text;

	/** Offsets at which a line starts; lineStarts[0] is line 1. */
	private int[] lineStarts;

	public SimpleCharStream(InputStream stream) throws IOException
	{
		this(new InputStreamReader(stream, StandardCharsets.UTF_8));
	}

	public SimpleCharStream(Reader reader) throws IOException
	{
		StringBuilder buffer = new StringBuilder();
		char[] chars = new char[4096];
		int read;
		while ((read = reader.read(chars)) > 0)
		{
			buffer.append(chars, 0, read);
		}
		this.text = buffer.toString();
		int count = 1;
		for (int i = 0; i < this.text.length(); i++)
		{
			if (isLineEnd(i))
			{
				count++;
			}
		}
		this.lineStarts = new int[count];
		int line = 1;
		for (int i = 0; i < this.text.length(); i++)
		{
			if (isLineEnd(i))
			{
				this.lineStarts[line++] = i + 1;
			}
		}
	}

	/** A "\r\n" pair ends its line at the '\n'. */
	private boolean isLineEnd(int i)
	{
		char c = this.text.charAt(i);
		return c == '\n' || (c == '\r' && (i + 1 >= this.text.length() || this.text.charAt(i + 1) != '\n'));
	}

	public int length()
	{
		return this.text.length();
	}

	/** Returns the character at offset, or -1 at and after the end. */
	public int charAt(int offset)
	{
		return offset < this.text.length() ? this.text.charAt(offset) : -1;
	}

	public String getImage(int begin, int end)
	{
		return this.text.substring(begin, end);
	}

	/** Tells whether the text at offset starts with s, ignoring case. */
	public boolean startsWithIgnoreCase(int offset, String s)
	{
		return this.text.regionMatches(true, offset, s, 0, s.length());
	}

	public int indexOf(String s, int from)
	{
		return this.text.indexOf(s, from);
	}

	public int getLine(int offset)
	{
		int low = 0;
		int high = this.lineStarts.length - 1;
		while (low < high)
		{
			int mid = (low + high + 1) / 2;
			if (this.lineStarts[mid] <= offset)
			{
				low = mid;
			}
			else
			{
				high = mid - 1;
			}
		}
		return low + 1;
	}

	public int getColumn(int offset)
	{
		return offset - this.lineStarts[getLine(offset) - 1] + 1;
	}
}
