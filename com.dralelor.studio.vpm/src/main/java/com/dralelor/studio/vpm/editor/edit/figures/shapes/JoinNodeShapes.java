/*
 * Supplies the draw shapes for join nodes. Two shared instances differ only in the newStyle flag
 * fixed at construction, and getShapes picks its result from that flag alone: the static
 * plus-shaped set or an empty array.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Plus-shaped figure for join nodes. In the new style it contributes no shapes.
 */
public class JoinNodeShapes implements ISimpleShapeProvider
{
    /**
     * Built with newStyle false, so its getShapes returns V_SHAPES.
     */
    public static ISimpleShapeProvider JOIN_NODE_SHAPES = new JoinNodeShapes(false);
    public static ISimpleShapeProvider NEW_JOIN_NODE_SHAPES = new JoinNodeShapes(true);

    /**
     * Set once in the constructor and never changed, so each instance always gives the same kind
     * of result.
     */
    private final boolean newStyle;
    /**
     * Three filled polygons in dark, light and base orange, then a black polyline that repeats its
     * first point 24,3 so the outline closes; every coordinate lies between 3 and 47 on both axes.
     */
    private static BeehiveShape[] V_SHAPES = new BeehiveShape[]{
        new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] {
            24,  3,  26,  3,  30,  7,  30,  20, 43,  20,
            47,  24, 47,  26, 43,  30, 30,  30, 30,  43,
            26,  47, 24,  47, 20,  43, 20,  30, 7,   30,
            3,   26, 3,   24, 7,   20, 20,  20, 20,  7 }),
        new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] {
            24,  3,  26,  3,  28,  8,  28,  20, 43,  20,
            45,  25, 42,  28, 28,  28, 28,  42, 25,  45,
            20,  43, 20,  28, 8,   28, 3,   26, 3,   24,
            7,   20, 20,  20, 20,  7 }),
        new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] {
            25,  5,  28,  8,  28,  22, 42,  22, 45,  25,
            42,  28, 28,  28, 28,  42, 25,  45, 22,  42,
            22,  28, 8,   28, 5,   25, 8,   22, 22,  22,
            22,  8 }),
        new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] {
            24,  3,  26,  3,  30,  7,  30,  20, 43,  20,
            47,  24, 47,  26, 43,  30, 30,  30, 30,  43,
            26,  47, 24,  47, 20,  43, 20,  30, 7,   30,
            3,   26, 3,   24, 7,   20, 20,  20, 20,  7,
            24,  3})
    };

    /**
     * Package-private, so code outside this package can only use the two constants above.
     */
    JoinNodeShapes(boolean newStyle){
        this.newStyle = newStyle;
    }

    /**
     * figureBounds is never read, so the result depends only on newStyle.
     */
    @Override
    public BeehiveShape[] getShapes(Rectangle figureBounds){
        // For example, NEW_JOIN_NODE_SHAPES was built with true and takes this branch.
        if(newStyle){
            // Returns a fresh empty array on each call, never null.
            return new BeehiveShape[]{};
        }
        // Every caller gets the same static array instance.
        return V_SHAPES;
    }

}
