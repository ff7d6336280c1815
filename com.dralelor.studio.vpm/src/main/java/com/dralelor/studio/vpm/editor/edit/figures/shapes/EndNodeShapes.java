/*
 * Provides a fixed orange figure for end nodes through the shared END_NODE_SHAPES instance. It has
 * four layers: a dark shadow polygon, a light shadow polygon, a base polygon and a black rim
 * polyline that traces the dark shadow outline.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class EndNodeShapes implements ISimpleShapeProvider { 

	public static ISimpleShapeProvider END_NODE_SHAPES = new EndNodeShapes();

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// Bounds are ignored; the static array is shared by every caller.
		return V_SHAPES;
	}
	
	/**
	 * The polygons have 14, 13 and 11 point pairs, so each has its own outline rather than a
	 * shifted copy. The rim adds 24, 3 again as a fifteenth pair to close the loop, and all points
	 * stay within x 2 to 48 and y 3 to 47.
	 */
	private static BeehiveShape[] V_SHAPES = new BeehiveShape[] { 
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 24, 3, 26, 3, 30, 7,
					30, 37, 44, 37, 48, 41, 48, 43, 44, 47, 6, 47, 2, 43, 2, 41, 6, 37,
					20, 37, 20, 7 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 24, 3, 26, 3, 28, 8,
					28, 37, 44, 37, 46, 42, 43, 45, 7, 45, 2, 43, 2, 41, 6, 37, 20, 37,
					20, 7 }),

			new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 25, 5, 28, 8, 28, 39,
					43, 39, 46, 42, 43, 45, 7, 45, 4, 42, 7, 39, 22, 39, 22, 8 }),

			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 24, 3, 26, 3, 30, 7,
					30, 37, 44, 37, 48, 41, 48, 43, 44, 47, 6, 47, 2, 43, 2, 41, 6, 37,
					20, 37, 20, 7, 24, 3 }), };
}
