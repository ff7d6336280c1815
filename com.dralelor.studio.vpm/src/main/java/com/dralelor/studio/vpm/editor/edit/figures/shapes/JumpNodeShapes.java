/*
 * Supplies the fixed shapes for a jump pipeline node: two downward-pointing triangles stacked in a
 * 50 by 50 box. Each triangle is drawn as dark, light and orange fills under a black outline. The
 * array is built once in the static initializer, and getShapes returns it on every call.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class JumpNodeShapes implements ISimpleShapeProvider
{
    public static ISimpleShapeProvider JUMP_NODE_SHAPES = new JumpNodeShapes();

    private static BeehiveShape[] V_SHAPES;

    static{
        // The upper triangle spans y 0 to 25 with its tip at (25, 25), and the lower one spans y
        // 25 to 50. Each light layer is a slightly smaller copy anchored at the same left corner,
        // and each orange face is inset within it.
        V_SHAPES = new BeehiveShape[] {
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 0, 50, 0, 25, 25 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 0, 25, 50, 25, 25, 50 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 0, 47, 0, 23, 23 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 0, 25, 47, 25, 23, 48 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 45, 2, 25, 21 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 27, 45, 27, 25, 46 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 0, 50, 0, 25, 25, 0, 0 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 0, 25, 50, 25, 25, 50, 0, 25 })
        };
    }


    @SuppressWarnings("null")
    @Override
    public BeehiveShape[] getShapes(Rectangle figureBounds){
        // Returns the static array itself, so every caller holds the same object, and a change to
        // its elements shows on every jump node.
        return V_SHAPES;
     }
}
