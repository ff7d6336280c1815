package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Places the source label near the middle of the longest of the first half of the connection's
 * segments.
 */
public class TransitionSourceLabelLocator extends ConnectionLocator {

	
	private int offset = 0;

	/**
	 * Constructor.
	 * 
	 * @param figure
	 *            a connection figure
	 * @param offset
	 *            offset added to the reference point
	 */
	public TransitionSourceLabelLocator(Connection figure, int offset) {
		super(figure);
		this.offset = offset;
	}

	/**
	 * Get the location of the middle of the longest segment (Not necessarily the mid point), shifted by half the offset.
	 * 
	 * @return Point on the longest segment
	 */
	protected Point getReferencePoint() {

		Connection connection = getConnection();
		// Only the first size / 2 segments are compared; with 5 points, segments 0 and 1 of 4. The
		// connection needs at least two points.
		PointList points = connection.getPoints();
		Point p1;
		Point p2;
		// temp point pair
		int index = getLongestSegmentIndex(points, points.size() / 2);
		// first point
		p1 = points.getPoint(index + 0);
		// second point
		p2 = points.getPoint(index + 1);
		// convert to absolute
		connection.translateToAbsolute(p1);
		connection.translateToAbsolute(p2);
		// Segment midpoint moved by offset / 2 on both axes, using integer division. For p1 (0,0),
		// p2 (100,40) and offset 16, the result is (58,28).
		Point result = new Point();
		// calculate distance
		result.y = ((p2.y - p1.y) / 2) + p1.y+ offset/2;
		// calculate distance
		result.x = ((p2.x - p1.x) / 2) + p1.x+ offset/2;

		return result;
	}

	/**
	 * @param points
	 *            PointList
	 * @param numberOfPairs
	 *            int
	 * @return int
	 */
	protected int getLongestSegmentIndex(PointList points, int numberOfPairs) {
		int result = 0;
		double longestDistance = 0.0d;
		double distance;
		Point point1;
		Point point2;
		double tempX;
		double tempY;
		// On a tie the earlier segment wins. If every length is 0, segment 0 is returned.
		for (int i = 0; i < numberOfPairs; i++) {
			point1 = points.getPoint(i);
			point2 = points.getPoint(i + 1);
			tempX = 1.0d * (point2.y - point1.y);
			tempY = 1.0d * (point2.x - point1.x);
			distance = Math.sqrt((tempX * tempX) + (tempY * tempY));
			if (distance > longestDistance) {
				result = i;
				longestDistance = distance;
			}
		}
		return result;
	}

	/**
	 * Calculate the new boundaries.
	 * 
	 * @param pref
	 *            Dimension
	 * @param newLocation
	 *            Point
	 * @return a new Rectangle
	 */
	protected Rectangle getNewBounds(Dimension pref, Point newLocation) {
		// The box is moved up and left by a quarter of its size. For a 40x20 label at (100,100) it
		// starts at (90,95).
		Rectangle result = new Rectangle(newLocation, pref);

		result.x -= result.width / 4;
		result.y -= result.height / 4;

		int deltaX = 0;
		int deltaY = 0;

		int relpos = getRelativePosition();

		// Shifts by half the size plus the gap only along compass bits of the relative position;
		// with none set, the gap has no effect.
		if ((relpos & PositionConstants.NORTH) != 0)
			deltaY = -1;
		else if ((relpos & PositionConstants.SOUTH) != 0)
			deltaY = 1;
		if ((relpos & PositionConstants.WEST) != 0)
			deltaX = -1;
		else if ((relpos & PositionConstants.EAST) != 0)
			deltaX = 1;

		result.x += deltaX * (result.width / 2 + getGap());
		result.y += deltaY * (result.height / 2 + getGap());

		return result;
	}
	public int getGap() {
		return 500;
	}
}
