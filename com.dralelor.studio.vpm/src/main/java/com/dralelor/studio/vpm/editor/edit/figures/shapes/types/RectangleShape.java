/*
 * Paints the device bounds as a rectangle, filled and outlined as the flags ask.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;

public class RectangleShape extends BeehiveShape {

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle rect = prepareGraphics( graphics, transform, zoomPercentage );

		if ( isFilled() ) {
			// One extra pixel makes the fill cover the same area as the outline, which
			// drawRectangle extends to x+width and y+height.
			graphics.fillRectangle( rect.x, rect.y, rect.width+1, rect.height+1 );
		}

		if ( hasBorder() ) {
			graphics.drawRectangle( rect.x, rect.y, rect.width, rect.height  );
		}
	}
}
