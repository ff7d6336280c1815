/*
 * A closed Polyline: it keeps the inherited point list and constructors, but paint fills and
 * outlines the closed shape according to the flags instead of drawing an open path.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.swt.graphics.Color;

public class Polygon extends Polyline {

	public Polygon() {
		super();
	}
	
	public Polygon(PointList pointList)
	{
		super( pointList );
	}

	public Polygon(Color color, int[] ptCoordinates) {
		super( color, ptCoordinates );
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		// Called only for its effect on graphics; the shape is drawn from the transformed points,
		// not from the returned rectangle.
		prepareGraphics( graphics, transform, zoomPercentage );
		PointList pl = preparePointList( transform, zoomPercentage );

		if ( isFilled() ) {
			graphics.fillPolygon( pl );
		}
		if ( hasBorder() ) {
			graphics.drawPolygon( pl );
		}
	}
}
