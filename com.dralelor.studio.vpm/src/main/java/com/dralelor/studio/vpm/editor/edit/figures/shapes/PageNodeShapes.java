/*
 * Gives page nodes a fixed picture, a notched rounded body with a triangle beneath it, returned as
 * one static array by a shared provider instance whatever bounds are passed.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class PageNodeShapes implements ISimpleShapeProvider {

	/**
	 * Single shared provider; the class has no per-instance fields.
	 */
	public static ISimpleShapeProvider PAGE_NODE_SHAPES = new PageNodeShapes();

	/**
	 * Colours BLUE_DARK, BLUE_LIGHT and BLUE layer the notched 50x28 body. A triangle from (6,28)
	 * and (44,28) down to (25,50) hangs below it. Both BLACK outlines repeat their first point to
	 * close.
	 */
	private static BeehiveShape[] V_SHAPES = {
			new Polygon(FigureColors.getColor(FigureColors.BLUE_DARK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28,
					4, 28, 0, 24, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE_LIGHT), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 48, 5, 48, 23, 45, 26,
					5, 26, 0, 24, 0, 4 }),
			new Polygon(
					FigureColors.getColor(FigureColors.BLUE),
					new int[] { 5, 2, 18, 2, 24, 8, 39, 8, 45, 2, 48, 5, 48, 23, 45, 26, 5, 26, 2, 23, 2, 5 }),
			new Polygon(FigureColors.getColor(FigureColors.BLUE), new int[] { 6, 28, 44, 28, 25, 50 }),

			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28,
					4, 28, 0, 24, 0, 4, 4, 0 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 6, 28, 44, 28, 25, 50, 6, 28 }),
	};

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// Same array on every call and for every page node; bounds is ignored, so the 50 by 50
		// point grid is never scaled here, and changes to the returned array reach every later
		// caller.
		return V_SHAPES;
	}

}
