package com.dralelor.studio.vpm.editor.edit.layout;

import com.dralelor.studio.vpm.editor.edit.figures.GridFigure;
import com.dralelor.studio.vpm.editor.edit.figures.IResizableNodeFigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Ray;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Layout that uses an underlying {@link GridFigure} to lay figures out on a
 * grid.
 * 
 */
public class GridLayout extends FreeformLayout {

	/**
	 * Key type for figureByLocation. Equality compares coordinates only, so a new instance built
	 * from a grid cell finds the stored figure.
	 */
	private static class MyPoint extends Point {
		private static final long serialVersionUID = 1L;

		public MyPoint(double x, double y) {
			super(x, y);
		}

		public MyPoint(int x, int y) {
			super(x, y);
		}

		public MyPoint(Point point) {
			super(point);
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Point)) {
				return false;
			}

			Point p = (Point) obj;
			if ((p.x != x) || (p.y != y)) {
				return false;
			}

			return true;
		}

		/**
		 * Equal points give equal sums. (1,2) and (2,1) share a hash, but equals still tells them
		 * apart.
		 */
		@Override
		public int hashCode() {
			return x + y;
		}
	}

	/**
	 * Maps a grid cell to its figure. getFigure drops an entry only when it finds that the figure
	 * no longer has a location or has moved to another cell.
	 */
	private Map figureByLocation = new HashMap();
	private GridFigure gridFigure;

	/**
	 * Maps a figure to its grid cell (a Point). sizes below maps a figure to its size in grid
	 * fields.
	 */
	private Map locations = new HashMap();

	private Map sizes = new HashMap();

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Dimension calculatePreferredSize(IFigure container, int wHint,
			int hHint) {
		Dimension prefSize = null;

		// For resizable figures the hints arrive in grid fields, and -1 means no hint. For
		// example, 3 fields on a 20-pixel grid become 3 * 20 + 1 = 61 pixels.
		if (container instanceof IResizableNodeFigure) {
			if (wHint != SWT.DEFAULT) {
				wHint = wHint * gridFigure.getGridWidth() + 1;
			}

			if (hHint != SWT.DEFAULT) {
				hHint = hHint * gridFigure.getGridHeight() + 1;
			}

			prefSize = container.getPreferredSize(wHint, hHint);
		} else {
			// Other figures take exactly one field plus one pixel, e.g. 21 x 21 on a 20 x 20 grid.
			// setGridFigure must have been called first.
			prefSize = new Dimension(gridFigure.getGridWidth() + 1,
					gridFigure.getGridHeight() + 1);
		}

		return prefSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.XYLayout#getConstraint(org.eclipse.draw2d.IFigure)
	 */
	@Override
	public Object getConstraint(IFigure figure) {
		return locations.get(figure);
	}

	/**
	 * Get the grid matrix entry whose field contains the given point.
	 * 
	 * @param point
	 *            The point.
	 * @return The grid matrix entry.
	 */
	public Point getConstraintFor(Point point) {
		int xIndex = 0;
		int yIndex = 0;

		// Negative coordinates map to index 0, never to a negative index. On a 20-pixel grid, x =
		// 45 gives column 2.
		if (point.x >= 0) {
			xIndex = point.x / gridFigure.getGridWidth();
		}

		if (point.y >= 0) {
			yIndex = point.y / gridFigure.getGridHeight();
		}

		return new Point(xIndex, yIndex);
	}

	/**
	 * For a point, get the direction of the closest of the center, the corners
	 * and the edge midpoints of the grid field containing it.
	 */
	public int getDirection(Point point) {
		Rectangle gridField = getGridField(getConstraintFor(point));

		// order: C,N,S,NW,NE,SW,SE,E,W
		Point[] p2 = { gridField.getCenter(), gridField.getTop(),  gridField.getBottom(),
				gridField.getTopLeft(), gridField.getTopRight(),
				gridField.getBottomLeft(), gridField.getBottomRight(), gridField.getRight(),
				gridField.getLeft() };

		int[] d2 = { PositionConstants.CENTER, PositionConstants.NORTH, PositionConstants.SOUTH,
				PositionConstants.NORTH_WEST, PositionConstants.NORTH_EAST,
				PositionConstants.SOUTH_WEST, PositionConstants.SOUTH_EAST, PositionConstants.EAST, PositionConstants.WEST };

		// The comparison is strict, so on a tie the earlier entry in the listed order wins.
		int closest = 0;
		double d = 100000;
		for (int i = 0; i < p2.length; ++i) {
			Ray l = new Ray(point, p2[i]);
			if (l.length() < d) {
				d = l.length();
				closest = d2[i];
			}
		}

		return closest;
	}

	/**
	 * Get the pixel coordinates for a point, given a direction.
	 */
	public Point getConstraintFor(Point point, int direction) {
		// point is a grid cell here, not pixels. Combined directions set both axes, so NORTH_EAST
		// gives the top-right corner. CENTER sets none of the tested bits and keeps the center.
		Rectangle gridField = getGridField(point);
		Point p = gridField.getCenter();

		if ((direction & PositionConstants.NORTH) != 0) {
			p.y = gridField.getTop().y;
		}

		if ((direction & PositionConstants.SOUTH) != 0) {
			p.y = gridField.getBottom().y;
		}

		if ((direction & PositionConstants.WEST) != 0) {
			p.x = gridField.getLeft().x;
		}

		if ((direction & PositionConstants.EAST) != 0) {
			p.x = gridField.getRight().x;
		}
		
		return p;
	}
	
	/**
	 * Get the grid matrix entries occupied by the given rectangle. The width
	 * and height of the rectangle is measured in grid matrix fields.
	 */
	public Rectangle getConstraintFor(Rectangle rect) {
		// The location comes from the center: the center's cell minus the cell of the half size.
		// On a 20 x 20 grid, x=50, y=10, 40 x 20 has center (70,20) in cell (3,1) and offset
		// (1,0), giving location (2,1) and size (2,1). Sizes truncate but never drop below one
		// field.
		Point pos = getConstraintFor(rect.getCenter());
		Point offset = getConstraintFor(rect.getCenter().getTranslated(
				rect.getLocation().getNegated()));
		Point size = getConstraintFor(new Point(rect.getSize().width,
				rect.getSize().height));

		return new Rectangle(pos.getTranslated(offset.getNegated()),
				new Dimension(Math.max(size.x, 1), Math.max(size.y, 1)));
	}

	public IFigure getFigure(Point p) {
		MyPoint loc = new MyPoint(p);
		// If the figure's constraint was cleared or moved elsewhere, its entry is removed here and
		// null is returned.
		if (figureByLocation.containsKey(loc)) {
			IFigure figure = (IFigure) figureByLocation.get(loc);
			if (!loc.equals(locations.get(figure))) {
				figureByLocation.remove(loc);
				return null;
			}
			return figure;
		}
		return null;
	}

	public Rectangle getGridField(Point constraint) {
		return new Rectangle(gridFigure.getGridWidth() * constraint.x,
				gridFigure.getGridHeight() * constraint.y,
				gridFigure.getGridWidth(), gridFigure.getGridHeight());

	}

	/**
	 * Get the rectangle whose fields are specified by rect. The rect parameters
	 * specify the row and column positions of the fields.
	 * 
	 * @param rect
	 * @return Rectangle representing the whole matrix area.
	 */
	public Rectangle getGridField(Rectangle rect) {
		return new Rectangle(gridFigure.getGridWidth() * rect.x,
				gridFigure.getGridHeight() * rect.y, gridFigure.getGridWidth()
						* rect.width, gridFigure.getGridHeight() * rect.height);
	}

	public Rectangle getGridField(Object figureLocation) {
		Rectangle result = null;
		if (figureLocation instanceof Point) {
			result = getGridField((Point) figureLocation);
		} else if (figureLocation instanceof Rectangle) {
			result = getGridField((Rectangle) figureLocation);
		} else {
			// Any other value, null included, falls back to cell (0,0).
			result = getGridField(new Point());
		}

		return result;
	}

	public GridFigure getGridFigure() {
		return gridFigure;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public void layout(IFigure figure) {
		Iterator children = figure.getChildren().iterator();
		IFigure child;
		Point loc;
		Dimension size;
		Rectangle r = new Rectangle();
		// Bounds are shifted by the grid figure's insets, not by those of the figure being laid
		// out.
		Point origin = getOrigin(gridFigure);

		while (children.hasNext()) {
			child = (IFigure) children.next();
			loc = (Point) getConstraint(child);

			// Children without a location keep their current bounds.
			if (loc == null) {
				continue;
			}

			size = (Dimension) sizes.get(child);
			
			// A missing stored size, or one that is not positive, becomes -1, meaning no hint.
			int wHint = -1;
			if ((size != null) && (size.width > 0)) {
				wHint = size.width;
			}
			
			int hHint = -1;
			if ((size != null) && (size.height > 0)) {
				hHint = size.height;
			}

			Dimension prefSize = calculatePreferredSize(child, wHint, hHint);
			r.x = loc.x * gridFigure.getGridWidth();
			r.y = loc.y * gridFigure.getGridHeight();
			r.width = prefSize.width;
			r.height = prefSize.height;

			// getTranslated yields a new rectangle, so r can be reused for the next child.
			child.setBounds(r.getTranslated(origin));
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setConstraint(IFigure child, Object constraint) {
		// A Point sets only the location and leaves any stored size in place.
		if (constraint instanceof Point) {
			locations.put(child, constraint);
			figureByLocation.put(new MyPoint((Point) constraint), child);
		} else if (constraint instanceof Rectangle) {
			Point point = ((Rectangle) constraint).getLocation();
			Dimension size = ((Rectangle) constraint).getSize();
			locations.put(child, point);
			figureByLocation.put(new MyPoint(point), child);
			sizes.put(child, size);
		} else {
			locations.remove(child);
			sizes.remove(child);
		}
	}

	public void setGridFigure(GridFigure grid) {
		this.gridFigure = grid;
	}
	
	public Point getOrigin(IFigure figure) {
		return new Point(figure.getInsets().left, figure.getInsets().top);
	}
}
