package com.dralelor.studio.view.htmlpresentation.reader;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.List;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * The HTML of element descriptions becomes plain text with style ranges: whitespace collapses
 * outside pre, block tags break lines, entities are decoded, bold/italic/colour/alignment become
 * ranges over exactly the text they cover, and the body colours are the text's colours.
 */
public class HTML2TextReaderTest {

	private static HTML2TextReader read(String html) throws Exception {
		return new HTML2TextReader(new StringReader(html));
	}

	@Test
	public void textLayout() throws Exception {
		assertEquals("a b\nc", read("  a \n\t b<br>c").getProcessedString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("one\n\ntwo\n\n- x\n- y", read("<p>one</p><p>two</p><ul><li>x</li><li>y</li></ul>").getProcessedString().trim()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("  keep\n  this\n", read("<pre>  keep\n  this</pre>").getProcessedString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("x < y & \"z\" A", read("x &lt; y &amp; &quot;z&quot; &#65;").getProcessedString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("body", read("<html><head><title>t</title></head><body>body</body></html>").getProcessedString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void styleRanges() throws Exception {
		HTML2TextReader reader = read("plain <b>bold <i>both</i></b> <font color=\"#ff0000\">red</font><p align=\"center\">mid</p>"); //$NON-NLS-1$
		String text = reader.getProcessedString();
		List<?> styles = reader.getStyles();
		BeehiveStyleRange bold = (BeehiveStyleRange)styles.get(0);
		assertEquals("bold ", text.substring(bold.start, bold.start + bold.length)); //$NON-NLS-1$
		assertEquals(SWT.BOLD, bold.fontStyle);
		BeehiveStyleRange both = (BeehiveStyleRange)styles.get(1);
		assertEquals("both", text.substring(both.start, both.start + both.length)); //$NON-NLS-1$
		assertEquals(SWT.BOLD | SWT.ITALIC, both.fontStyle);
		BeehiveStyleRange red = (BeehiveStyleRange)styles.get(2);
		assertEquals("red", text.substring(red.start, red.start + red.length)); //$NON-NLS-1$
		assertArrayEquals(new int[] { 255, 0, 0 }, red.foregroundRGB);
		BeehiveStyleRange mid = (BeehiveStyleRange)styles.get(3);
		assertEquals("mid", text.substring(mid.start, mid.start + mid.length)); //$NON-NLS-1$
		assertEquals(BeehiveStyleRange.ALIGN_CENTER, mid.alignment);
		assertEquals(4, styles.size());
	}

	@Test
	public void unclosedTagAndSupplementaryCharacter() throws Exception {
		assertEquals("a", read("a<").getProcessedString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("\uD83D\uDE00", read("&#x1F600;").getProcessedString()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void bodyColours() throws Exception {
		HTML2TextReader reader = read("<body text=\"#000080\" bgcolor=white>x</body>"); //$NON-NLS-1$
		assertEquals(0x80, reader.getFGColor().getBlue());
		assertEquals(255, reader.getBGColor().getRed());
		reader.dispose();
		assertNull(read("x").getBGColor()); //$NON-NLS-1$
	}
}
