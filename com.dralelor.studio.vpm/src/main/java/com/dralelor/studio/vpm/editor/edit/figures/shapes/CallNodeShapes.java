/*
 * Provides the orange counterpart of the action-node figure through the shared CALL_NODE_SHAPES
 * instance. It returns eight pre-built layers: four shadow polygons, two base polygons and two
 * black rim polylines.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Uses the same geometry as ActionNodeShapes; only the shadow and base colour indices differ
 * (ORANGE_DARK, ORANGE_LIGHT, ORANGE instead of BLUE_DARK, BLUE_LIGHT, BLUE).
 */
public class CallNodeShapes implements ISimpleShapeProvider { 

	public static ISimpleShapeProvider CALL_NODE_SHAPES = new CallNodeShapes();

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// The bounds argument plays no part; each call hands back the one static array.
		// CommonShapes.getMergedShapes may return that array unchanged, so callers must not write
		// into it.
		return V_SHAPES;
	}
	
	/**
	 * These coordinate arrays are separate copies of those in ActionNodeShapes, so a geometry
	 * change there must be repeated here by hand to keep the two figures matching; the rim colour
	 * stays black in both.
	 */
	private static BeehiveShape[] V_SHAPES = new BeehiveShape[] {
			// Shadows
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 16, 0, 29, 0, 18, 12,
					46, 12, 50, 16, 50, 19, 46, 23, 4, 23, 0, 19, 0, 16 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 27, 46, 27, 50, 31,
					50, 34, 34, 50, 21, 50, 33, 38, 4, 38, 0, 34, 0, 31 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 16, 0, 26, 0, 15, 12,
					46, 12, 48, 17, 48, 18, 45, 21, 5, 21, 0, 19, 0, 16 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 27, 46, 27, 48, 32,
					48, 33, 33, 48, 23, 48, 35, 36, 5, 36, 0, 34, 0, 31 }),

			// Base
			new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 17, 2, 24, 2, 13, 14,
					45, 14, 48, 17, 48, 18, 45, 21, 5, 21, 2, 18, 2, 17 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 29, 45, 29, 48, 32,
					48, 33, 33, 48, 26, 48, 38, 36, 5, 36, 2, 33, 2, 32 }),

			// Rim
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 16, 0, 29, 0, 18, 12,
					46, 12, 50, 16, 50, 19, 46, 23, 4, 23, 0, 19, 0, 16, 16, 0 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 27, 46, 27, 50, 31,
					50, 34, 34, 50, 21, 50, 33, 38, 4, 38, 0, 34, 0, 31, 4, 27 }), };
}
