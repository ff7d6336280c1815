/*
 * Describes a styled span of text with optional RGB colors, SWT style bits, a size percentage and
 * an alignment, and builds SWT colors and a font from them on first request. These are cached in
 * private fields and reused until dispose releases them.
 */
package com.dralelor.studio.view.htmlpresentation.reader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class BeehiveStyleRange {
	public int start;
	public int length;
	
	public int[] foregroundRGB = null;
	public int[] backgroundRGB = null;
	public int fontStyle = SWT.NONE;
	/**
	 * Percentage of the base font height; zero or below leaves the height as it is.
	 */
	public int fontSize = -1;

	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT = 2;
	public int alignment = ALIGN_LEFT;

	private Color bgColor = null;
	private Color fgColor = null;
	private Font font = null;
	
	public BeehiveStyleRange(int start, int length, int[] foregroundRGB, int[] backgroundRGB, int fontStyle,
			int fontSize, int alignment) {
		this.start = start;
		this.length = length;
		this.foregroundRGB = foregroundRGB;
		this.backgroundRGB = backgroundRGB;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.alignment = alignment;
	}

	public StyleRange toStyleRange() {
		return new StyleRange(start, length, getForegroundColor(), getBackgroundColor(), fontStyle);
	}
	
	public Color getForegroundColor() {
		if (fgColor == null)
			fgColor = foregroundRGB != null ? new Color(null, foregroundRGB[0], foregroundRGB[1], foregroundRGB[2]) : null;
		return fgColor;
	}

	public Color getBackgroundColor() {
		if (bgColor == null)
			bgColor = backgroundRGB != null ? new Color(null, backgroundRGB[0], backgroundRGB[1], backgroundRGB[2]) : null;
		return bgColor;
	}

	public Font getFont(Font font) {
		if(this.font == null) {
			// With default style and no positive size no font is built and null is returned; once
			// built, later calls ignore the passed font.
			if(fontStyle != SWT.NONE || fontSize > 0 ) {
				FontData bestData = null;
				if(font != null) {
					FontData oldFontData = font.getFontData()[0];
					bestData = new FontData(oldFontData.toString());
				} else {
					bestData = new FontData();
				}
				if(fontStyle != SWT.NONE) {
					bestData.setStyle(fontStyle );
				}
				if(fontSize > 0){
					// For example, fontSize 150 on a height of 10 gives 15; the cast drops any
					// fraction.
					bestData.setHeight((int)( (fontSize / 100d) * bestData.getHeight()));
				}
				this.font = new Font(null, bestData);
			}
		}
		return this.font;
	}
	
	public void dispose() {
		if(font != null ){
			font.dispose();
			font = null;
		}
		if(bgColor != null){
			bgColor.dispose();
			bgColor = null;
		}
		if(fgColor != null){
			fgColor.dispose();
			fgColor = null;
		}
	}
}
