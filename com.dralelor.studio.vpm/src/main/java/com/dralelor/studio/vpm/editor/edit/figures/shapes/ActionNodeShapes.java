/*
 * Supplies a fixed layered figure for action nodes: shadow polygons, then base polygons, then
 * closed black rim outlines. The figure is split into an upper piece spanning y 0 to 23 and a
 * lower piece spanning y 27 to 50. Callers reach it through the shared ACTION_NODE_SHAPES instance
 * and getShapes.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class ActionNodeShapes implements ISimpleShapeProvider { 

	public static ISimpleShapeProvider ACTION_NODE_SHAPES = new ActionNodeShapes();

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// Bounds are ignored; every call returns the same static array, so a caller that alters an
		// element or slot alters it for all action nodes.
		return V_SHAPES;
	}
	
	/**
	 * Coordinates are x,y pairs inside a 0 to 50 box. Each rim repeats its first pair (16, 0 and
	 * 4, 27) at its end to close its outline.
	 */
	private static BeehiveShape[] V_SHAPES = new BeehiveShape[] {
			// Shadows
			new Polygon(FigureColors.getColor(FigureColors.BLUE_DARK), new int[] { 16, 0, 29, 0, 18, 12,
					46, 12, 50, 16, 50, 19, 46, 23, 4, 23, 0, 19, 0, 16 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE_DARK), new int[] { 4, 27, 46, 27, 50, 31,
					50, 34, 34, 50, 21, 50, 33, 38, 4, 38, 0, 34, 0, 31 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE_LIGHT), new int[] { 16, 0, 26, 0, 15, 12,
					46, 12, 48, 17, 48, 18, 45, 21, 5, 21, 0, 19, 0, 16 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE_LIGHT), new int[] { 4, 27, 46, 27, 48, 32,
					48, 33, 33, 48, 23, 48, 35, 36, 5, 36, 0, 34, 0, 31 }),

			// Base
			new Polygon(FigureColors.getColor(FigureColors.BLUE), new int[] { 17, 2, 24, 2, 13, 14,
					45, 14, 48, 17, 48, 18, 45, 21, 5, 21, 2, 18, 2, 17 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE), new int[] { 5, 29, 45, 29, 48, 32,
					48, 33, 33, 48, 26, 48, 38, 36, 5, 36, 2, 33, 2, 32 }),

			// Rim
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 16, 0, 29, 0, 18, 12,
					46, 12, 50, 16, 50, 19, 46, 23, 4, 23, 0, 19, 0, 16, 16, 0 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 27, 46, 27, 50, 31,
					50, 34, 34, 50, 21, 50, 33, 38, 4, 38, 0, 34, 0, 31, 4, 27 }), };
}
