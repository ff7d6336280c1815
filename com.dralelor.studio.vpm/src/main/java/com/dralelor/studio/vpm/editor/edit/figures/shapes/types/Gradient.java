/*
 * Paints the bounds as a gradient between the foreground and background colors set by
 * prepareGraphics, vertical when orientation is 1, with an optional outline.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;

public class Gradient extends BeehiveShape {

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle rect = prepareGraphics( graphics, transform, zoomPercentage );
		// The fill runs whatever isFilled says; one extra pixel lets it reach the outline's right
		// and bottom edge.
		graphics.fillGradient( rect.x, rect.y, rect.width+1, rect.height+1, getOrientation() == 1 );

		if ( hasBorder() ) {
			graphics.drawRectangle( rect.x, rect.y, rect.width, rect.height );
		}
	}
}
