/*
 * Paints a rectangle with rounded corners whose arc is given in model units and scaled with the
 * transform, so the corners keep their proportion at any zoom.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;

public class RoundedRectangle extends BeehiveShape {

	private int arcWidth = 0;

	public RoundedRectangle(int arcWidth) {
		this.arcWidth = arcWidth;
	}

	public int getArc() {
		return arcWidth;
	}

	public void setArc(int arcWidth) {
		this.arcWidth = arcWidth;
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle rect = prepareGraphics( graphics, transform, zoomPercentage );

		// The same value serves as arc width and height; arc 4 under a scale of 2 becomes 8.
		int arc = getScaled( arcWidth, transform );

		if ( isFilled() ) {
			graphics.fillRoundRectangle( new Rectangle(rect.x, rect.y, rect.width+1, rect.height+1), arc, arc );
		}

		if ( hasBorder() ) {
			graphics.drawRoundRectangle( rect, arc, arc );
		}
	}
}
