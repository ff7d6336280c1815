/*
 * Paints the background color with per-pixel alpha by building a tiny image and stretching it over
 * the device bounds. With equal start and end transparency the image is one pixel at that alpha;
 * otherwise it is 15 pixels wide, high or both, depending on the type flags, with alpha rising
 * linearly from the start value. The image is rebuilt on each paint and disposed afterwards; the
 * outline uses the foreground color.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

/**
 * A Rectangle figure that can be drawn with different levels of transparency and transparency gradients.
 * 
 */
public class TransparentRectangle extends BeehiveShape {
	/**
	 * Bit flags tested with &; the circular flag turns on both the horizontal and vertical ramps.
	 */
	public final static int TRANSPARENCY_CIRCULAR = 1;
	public final static int TRANSPARENCY_VERTICAL = 2;
	public final static int TRANSPARENCY_HORIZONTAL = 4;
	int startTransparency = 0, endTransparency = 0;
	int type = TRANSPARENCY_HORIZONTAL;

	public TransparentRectangle(int start, int end, int type)
	{
		startTransparency = start;
		endTransparency = end;
		this.type = type;
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		double alphaWeight;
		Rectangle r = prepareGraphics( graphics, transform, zoomPercentage );
		Color background = getBackgroundColor();
		// init the Image building stuff
		Display display = Display.getCurrent();

		// If one wants to initialize an ImageData based on a rgb palette...
		PaletteData pal = new PaletteData( 0xFF, 0xFF00, 0xFF0000 );
		// A direct palette with red in the low byte, so this one pixel value encodes the
		// background RGB for every pixel of the image.
		int pixel = pal.getPixel( background.getRGB() );
		int XSIZE = 1, YSIZE = 1;
		double xSlope = 0, ySlope = 0;
		int numSlopes = 0;
		// For start 0, end 255 and a horizontal type, xSlope is 17 and alpha runs 0, 17, up to 238
		// across 15 columns, never reaching 255. With both ramps the two parts are averaged by
		// numSlopes. A type with none of these bits gives one pixel at the start alpha.
		if ( startTransparency != endTransparency ) {
			if ( ( type & ( TransparentRectangle.TRANSPARENCY_HORIZONTAL | TransparentRectangle.TRANSPARENCY_CIRCULAR ) ) != 0 ) {
				XSIZE = 15;
				xSlope = ( endTransparency - startTransparency ) / (double) XSIZE;
				numSlopes++;
			}
			if ( ( type & ( TransparentRectangle.TRANSPARENCY_VERTICAL | TransparentRectangle.TRANSPARENCY_CIRCULAR ) ) != 0 ) {
				YSIZE = 15;
				ySlope = ( endTransparency - startTransparency ) / (double) YSIZE;
				numSlopes++;
			}
		}
		ImageData data = new ImageData( XSIZE, YSIZE, 24, pal );
		for ( int j = 0; j < XSIZE; j++ ) {
			for ( int k = 0; k < YSIZE; k++ ) {
				data.setPixel( j, k, pixel );
				// without a gradient the alpha is the start transparency throughout
				alphaWeight = numSlopes > 0 ? startTransparency + ( xSlope * j + ySlope * k ) / numSlopes : startTransparency;
				data.setAlpha( j, k, (int) alphaWeight );
			}
		}
		// Create the image
		Image transparentImage = new Image( display, data );
		if ( isFilled() ) {
			// The whole small image is stretched to the device rectangle, so 15 alpha steps spread
			// over its full width or height.
			graphics.drawImage( transparentImage, new Rectangle( 0, 0, XSIZE, YSIZE ), r );
		}
		if ( hasBorder() ) {
			graphics.drawRectangle( r.x, r.y, r.width, r.height );
		}
		// clean up
		transparentImage.dispose();
	}
}
