/*
 * Paints one diagonal of the device bounds; the flag chooses which one, and the fill and border
 * flags play no part.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Transform;

public class Line extends BeehiveShape {

	private boolean drawTopLeftToBottomRight = false;

	public Line(boolean drawTopLeftToBottomRight) {
		this.drawTopLeftToBottomRight = drawTopLeftToBottomRight;
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		Rectangle r = prepareGraphics( graphics, transform, zoomPercentage );

		// True runs top-left to bottom-right, false bottom-left to top-right; for a device
		// rectangle at (0,0) of size 10 by 10 the false case joins (0,10) and (10,0).
		if ( drawTopLeftToBottomRight ) {
			graphics.drawLine( r.getTopLeft(), r.getBottomRight() );
		}
		else {
			graphics.drawLine( r.getBottomLeft(), r.getTopRight() );
		}
	}

	public boolean isDrawTopLeftToBottomRight() {
		return drawTopLeftToBottomRight;
	}

	public void setDrawTopLeftToBottomRight(boolean drawTopLeftToBottomRight) {
		this.drawTopLeftToBottomRight = drawTopLeftToBottomRight;
	}

}
