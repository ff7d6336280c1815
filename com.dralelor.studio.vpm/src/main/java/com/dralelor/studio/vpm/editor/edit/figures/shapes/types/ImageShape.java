/*
 * Paints a caller-supplied Image stretched over the shape's device bounds; the image is never
 * disposed here.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

public class ImageShape extends BeehiveShape {

	private Image image = null;

	public ImageShape(Image image) {
		this.image = image;
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle r = prepareGraphics( graphics, transform, zoomPercentage );
		ImageData imgData = image.getImageData();
		// The source rectangle is the whole image as described by its ImageData, so a 16 by 16
		// image drawn into 32 by 24 device pixels is scaled unevenly.
		graphics.drawImage( image, new Rectangle( imgData.x, imgData.y, imgData.width, imgData.height ), r );
	}
}
