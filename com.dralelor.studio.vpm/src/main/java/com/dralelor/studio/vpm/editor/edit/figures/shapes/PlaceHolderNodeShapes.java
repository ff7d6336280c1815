/*
 * Supplies placeholder nodes with a fixed red rounded square, through a shared provider instance
 * whose getShapes returns one static array of three fills and a black outline whatever bounds it
 * gets.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class PlaceHolderNodeShapes implements ISimpleShapeProvider {

	public static PlaceHolderNodeShapes PLACE_HOLDER_NODE_SHAPES = new PlaceHolderNodeShapes();

	/**
	 * Same 50x50 rounded square as the pipelet node, in colours RED_DARK, RED_LIGHT and RED. The
	 * last polyline repeats (4,0) so the outline closes.
	 */
	private static BeehiveShape[] V_SHAPES_NORMAL = {
			new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 4, 0, 46, 0, 50, 4, 50, 46, 46, 50, 4, 50, 0, 46, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.RED_LIGHT), new int[] { 4, 0, 46, 0, 48, 5, 48, 45, 45, 48, 5, 48, 0, 46, 0, 4 }),
			new Polygon(FigureColors.getColor(FigureColors.RED), new int[] { 5, 2, 45, 2, 48, 5, 48, 45, 45, 48, 5, 48, 2, 45, 2, 5 }),
			new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 46, 0, 50, 4, 50, 46, 46, 50, 4, 50, 0, 46, 0, 4, 4, 0 }), };

	@Override
	public BeehiveShape[] getShapes(Rectangle bounds) {
		// Returns the shared array itself on every call and never reads bounds, so every
		// placeholder node is drawn from the same points and edits to the array affect them all.
		return V_SHAPES_NORMAL;
	}
}
