/*
 * Paints an ellipse inscribed in the device bounds, filled and outlined as the flags ask.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;

public class Oval extends BeehiveShape {

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle r = prepareGraphics( graphics, transform, zoomPercentage );

		if ( isFilled() ) {
			// One extra pixel lets the fill reach the outline's right and bottom edge.
			graphics.fillOval( r.x, r.y, r.width+1, r.height+1 );
		}
		if ( hasBorder() ) {
			graphics.drawOval( r );
		}
	}
}
