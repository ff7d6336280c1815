/*
 * Paints an open path through model-space points that are transformed to device space on each
 * paint. Points arrive either as a PointList, which also sets the bounds to the points' bounding
 * box, or as a flat array of x,y pairs.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes.types;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Transform;
import org.eclipse.swt.graphics.Color;

public class Polyline extends BeehiveShape {

	private PointList pointList;

	public Polyline() {
	}

	public Polyline(PointList pointList) {
		setPointList( pointList );
	}

	/**
	 * Both colors are set to the one given, so a Polygon built this way fills and outlines in the
	 * same color.
	 */
	public Polyline(Color color, int[] ptCoordinates) {
		setPointCoordinates( ptCoordinates );
		setBackgroundColor( color );
		setForegroundColor( color );
	}

	public void setPointCoordinates(int[] coords)
	{
		// Reads pairs as x then y; an odd-length array throws ArrayIndexOutOfBoundsException on
		// its last element. The bounds are not updated here.
		pointList = new PointList( coords.length / 2 );
		for ( int i = 0; i < coords.length; i += 2 ) {
			pointList.addPoint( coords[i], coords[i + 1] );
		}
	}

	public PointList getPointList() {
		return pointList;
	}

	public void setPointList(PointList pointList) {
		this.pointList = pointList;
		// If the points reach outside MAX_BOUNDS, setBounds keeps the previous bounds while the
		// points are still stored.
		setBounds( pointList.getBounds() );
	}

	protected PointList preparePointList(Transform transform, double zoomPercentage)
	{
		// A fresh list is built so that the stored model points are never changed by the
		// transform.
		PointList result = new PointList();
		for ( int i = 0; i < pointList.size(); i++ ) {
			result.addPoint( transform.getTransformed( pointList.getPoint( i ) ) );
		}
		return result;
	}

	@Override
	public void paint(Graphics graphics, Transform transform, double zoomPercentage) {
		prepareGraphics( graphics, transform, zoomPercentage );
		// The fill and border flags play no part in an open path.
		graphics.drawPolyline( preparePointList( transform, zoomPercentage ) );
	}
}
