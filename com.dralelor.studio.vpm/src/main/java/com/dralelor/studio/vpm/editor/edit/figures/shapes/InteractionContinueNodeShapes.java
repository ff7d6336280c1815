/*
 * Supplies the shapes for an interaction-continue pipeline node. The node is drawn as a beveled
 * body with a notch in its top edge and a triangle hanging below it. Nodes that require a secure
 * connection also get five extra oval and rectangle shapes. All shapes are built once in the
 * static initializer and held in static fields, so every node and every call share the same
 * instances. getShapes picks one of the two prebuilt arrays by the node's secure-connection flag,
 * passes it with the node's transaction flag to CommonShapes.getMergedShapes and returns that
 * result.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Oval;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.RectangleShape;

import org.eclipse.draw2d.geometry.Rectangle;

public class InteractionContinueNodeShapes implements IPipelineNodeShapeProvider
{
    /**
     * Shared provider instance. Every field of the class is static, so this one object can serve
     * every node.
     */
    public static IPipelineNodeShapeProvider INTERACTION_NODE_SHAPES = new InteractionContinueNodeShapes();

    /**
     * The three rectangles and two ovals below appear only in V_SHAPES_SECURE. Because they are
     * static, the same objects sit in the array used by every secure node.
     */
    private static RectangleShape HTTPS_RECT = new RectangleShape();
    private static RectangleShape HTTPS_RECT_INNER = new RectangleShape();
    private static RectangleShape HTTPS_RECT_OUTER = new RectangleShape();

    private static Oval HTTPS_CIRCLE = new Oval();
    private static Oval HTTPS_CIRCLE_INNER = new Oval();

    private static BeehiveShape[] V_SHAPES;
    private static BeehiveShape[] V_SHAPES_SECURE;

    static{
        HTTPS_RECT.setFilled(true);
        HTTPS_RECT.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        HTTPS_RECT.setBackgroundColor(FigureColors.getColor(FigureColors.GOLD));
        // Draw2D Rectangle takes x, y, width and height, so this filled gold box spans x 16 to 32
        // and y 10 to 20.
        HTTPS_RECT.setBounds(new Rectangle(16, 10, 16, 10));
        HTTPS_RECT_OUTER.setFilled(false);
        // Has the same bounds as HTTPS_RECT but is unfilled, and no foreground color is set for it
        // here.
        HTTPS_RECT_OUTER.setBounds(new Rectangle(16, 10, 16, 10));
        HTTPS_RECT_INNER.setFilled(false);
        HTTPS_RECT_INNER.setForegroundColor(FigureColors.getColor(FigureColors.GRAY));
        // A height of 3 at y 14 gives a band from y 14 to 17, inside the gold box.
        HTTPS_RECT_INNER.setBounds(new Rectangle(16, 14, 16, 3));

        HTTPS_CIRCLE.setFilled(true);
        HTTPS_CIRCLE.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        HTTPS_CIRCLE.setBackgroundColor(FigureColors.getColor(FigureColors.SILVER));
        // Spans x 19 to 31 and y 1 to 19, so it overlaps the top of the gold box, which starts at
        // y 10.
        HTTPS_CIRCLE.setBounds(new Rectangle(19, 1, 12, 18));

        HTTPS_CIRCLE_INNER.setFilled(true);
        HTTPS_CIRCLE_INNER.setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        HTTPS_CIRCLE_INNER.setBackgroundColor(FigureColors.getColor(FigureColors.ORANGE));
        // Spans x 21 to 28 and y 4 to 20, so it lies inside the silver oval horizontally but runs
        // one pixel past its bottom edge at y 19.
        HTTPS_CIRCLE_INNER.setBounds(new Rectangle(21, 4, 7, 16));

        // Point arrays are flat x, y pairs in a 50 by 50 box. The dark fill covers x 0 to 50 and y
        // 0 to 28, and the light fill stops at x 48 and y 26. The orange face is inset by 2 from
        // the top and left, which leaves a light edge there and a dark edge on the right and
        // bottom. Each outline polyline repeats its first point at the end so the line returns to
        // its start.
        V_SHAPES = new BeehiveShape[] {
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28, 4, 28, 0, 24, 0, 4 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 48, 5, 48, 23, 45, 26, 5, 26, 0, 24, 0, 4 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 18, 2, 24, 8, 39, 8, 45, 2, 48, 5, 48, 23, 45, 26, 5, 26, 2, 23, 2, 5 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 6, 28, 44, 28, 25, 50 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28, 4, 28, 0, 24, 0, 4, 4, 0 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 6, 28, 44, 28, 25, 50, 6, 28 })
        };
        // Begins with the same six entries as V_SHAPES, built as separate objects, then appends
        // the five HTTPS shapes after the outlines.
        V_SHAPES_SECURE = new BeehiveShape[] {
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28, 4, 28, 0, 24, 0, 4 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 48, 5, 48, 23, 45, 26, 5, 26, 0, 24, 0, 4 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 18, 2, 24, 8, 39, 8, 45, 2, 48, 5, 48, 23, 45, 26, 5, 26, 2, 23, 2, 5 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 6, 28, 44, 28, 25, 50 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28, 4, 28, 0, 24, 0, 4, 4, 0 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 6, 28, 44, 28, 25, 50, 6, 28 }),
            HTTPS_CIRCLE,
            HTTPS_CIRCLE_INNER,
            HTTPS_RECT,
            HTTPS_RECT_INNER,
            HTTPS_RECT_OUTER
        };
    }


    @SuppressWarnings("null")
    @Override
    public BeehiveShape[] getShapes(Rectangle figureBounds, CartridgePipelineNode node){
		BeehiveShape[] shapes = null;

		// A node of any other type makes this cast throw ClassCastException.
		CartridgePipelineInteractionContinueNode interactionContinue = (CartridgePipelineInteractionContinueNode) node;
		// Only the choice of base array depends on this flag. The transaction flag is applied
		// independently below.
		if (interactionContinue.isSecureConnectionRequired()) {
            shapes = V_SHAPES_SECURE;
        }else{
			shapes = V_SHAPES;
		}

        // The static array itself is passed here, so getMergedShapes receives the same array
        // object for every node with the same secure flag.
        shapes = CommonShapes.getMergedShapes(shapes, interactionContinue.isTransactionRequired());
        return shapes;
    }

}
