package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class StopNodeShapes implements ISimpleShapeProvider {

	public static ISimpleShapeProvider STOP_NODE_SHAPES = new StopNodeShapes();

	/**
	 * Octagon on the 50x50 grid with 14-unit cut corners, so the top edge runs from (14,0) to
	 * (36,0). Colours ORANGE_DARK, ORANGE_LIGHT and ORANGE are layered fills, and the BLACK
	 * polyline repeats (14,0) to close.
	 */
	private static BeehiveShape[] V_SHAPES = {
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 14, 0, 36, 0, 50, 14, 50, 36, 36, 50, 14, 50, 0, 36, 0, 14 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 14, 0, 36, 0, 48, 15, 48, 35, 35, 48, 15, 48, 0, 36, 0, 14 }),
			new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 15, 2, 35, 2, 48, 15, 48, 35, 35, 48, 15, 48, 2, 35, 2, 15 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 14, 0, 36, 0, 50, 14, 50, 36, 36, 50, 14, 50, 0, 36, 0, 14, 14, 0 }), };

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// The bounds argument is ignored, and the shared static array is returned as is.
		return V_SHAPES;
	}
}
