/*
 * Provides a fixed orange, eight-sided figure for decision nodes through the shared
 * DECISION_NODE_SHAPES instance. It has a dark and a light shadow polygon, a base polygon inset by
 * two units, and a black rim polyline tracing the dark shadow's outline.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class DecisionNodeShapes implements ISimpleShapeProvider { 

	public static ISimpleShapeProvider DECISION_NODE_SHAPES = new DecisionNodeShapes();

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// Ignores bounds and returns the same static array on every call.
		return V_SHAPES;
	}
	
	/**
	 * All points lie within 0 to 50; the rim ends on 22, 0, its first pair, to close the loop.
	 */
	private static BeehiveShape[] V_SHAPES = new BeehiveShape[] { 
			// Shadow
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 22, 0, 28, 0, 50, 22,
					50, 28, 28, 50, 22, 50, 0, 28, 0, 22 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 22, 0, 28, 0, 48, 23,
					48, 27, 27, 48, 23, 48, 0, 28, 0, 22 }),

			// Base
			new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 23, 2, 27, 2, 48, 23,
					48, 27, 27, 48, 23, 48, 2, 27, 2, 23 }),

			// Rim
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 22, 0, 28, 0, 50, 22,
					50, 28, 28, 50, 22, 50, 0, 28, 0, 22, 22, 0 }), };
}
