/*
 * Draws a string whose font height follows the device height of the bounds, so the text scales
 * with zoom. Each paint builds a font from the current font's name and the chosen style, draws
 * with it, then restores the old font and disposes the new one. Border and fill start off, so by
 * default the text has no background box.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class Text extends BeehiveShape {

	/**
	 * These values match SWT's NORMAL, BOLD and ITALIC and go straight into FontData as its style.
	 */
	public static final int FONT_NORMAL = 0;
	public static final int FONT_BOLD = 1;
	public static final int FONT_ITALIC = 2;

	private String text = "";
	private int style = FONT_NORMAL;

	public Text(String text, int style) {
		this.text = text;
		setHasBorder( false );
		setFilled( false );
		this.style = style;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle rect = prepareGraphics( graphics, transform, zoomPercentage );
		
		Font font = graphics.getFont();
		Font newFont = null;

		try {

			// Currently the font size is the height of the rectangle
			FontData fd = font.getFontData()[0];
			int fontSize = rect.height;

			// FontData takes a point size, so a device rect 20 pixels high gives a 20 point font.
			FontData newFd = new FontData( fd.getName(), fontSize, style );
			newFont = new Font( Display.getCurrent(), newFd );

			graphics.setFont( newFont );

			Point baseline = rect.getTopLeft();
			// Shifts the start point up by the new font's descent.
			baseline.translate( 0, -graphics.getFontMetrics().getDescent() );

			if ( isFilled() ) {
				// fillText paints the background color behind the glyphs; drawText leaves the
				// background untouched.
				graphics.fillText( text, baseline );
			}
			else {
				graphics.drawText( text, baseline );
			}

			if ( hasBorder() ) {
				graphics.drawRectangle( rect );
			}
		}
		finally {
			// Runs even if drawing throws, so the caller's font always comes back and each paint
			// frees the font it created.
			graphics.setFont( font );
			if ( newFont != null ) {
				newFont.dispose();
			}
		}
	}
}
