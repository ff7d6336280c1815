/*
 * Supplies the shapes for an interaction pipeline node. The node is drawn as two beveled bodies
 * stacked vertically and joined by a narrow rectangle, each layered from dark, light and orange
 * fills under black outlines. The body array and a pair of small triangles are built once in the
 * static initializer and shared by all nodes. getShapes starts from the body array and adds the
 * triangles through CommonShapes.getMergedShapes when the node is streamed. It then merges again
 * with the node's transaction flag and returns the result.
 */
package com.dralelor.studio.vpm.editor.edit.figures.shapes;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.edit.figures.FigureColors;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.BeehiveShape;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polygon;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.types.Polyline;

import org.eclipse.draw2d.geometry.Rectangle;

public class InteractionNodeShapes implements IPipelineNodeShapeProvider
{
    public static IPipelineNodeShapeProvider INTERACTION_NODE_SHAPES = new InteractionNodeShapes();

    private static BeehiveShape[] V_SHAPES;
    private static BeehiveShape[] STREAMED_SHAPES;

    static{
        // Coordinates are x, y pairs in a 50 by 50 box. The upper body covers y 0 to 28 with a
        // notch in its top edge, the connector rectangle spans x 8 to 42 and y 28 to 36, and the
        // lower body fills y 36 to 50. All fills come before all outlines in the array.
        V_SHAPES = new BeehiveShape[] {
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28, 4, 28, 0, 24, 0, 4 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_DARK), new int[] { 4, 36, 46, 36, 50, 40, 50, 46, 46, 50, 4, 50, 0, 46, 0, 40 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 48, 5, 48, 23, 45, 26, 5, 26, 0, 24, 0, 4 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE_LIGHT), new int[] { 4, 36, 46, 36, 48, 41, 48, 45, 45, 48, 5, 48, 0, 46, 0, 40 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 2, 18, 2, 24, 8, 39, 8, 45, 2, 48, 5, 48, 23, 45, 26, 5, 26, 2, 23, 2, 5 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 8, 28, 42, 28, 42, 36, 8, 36 }),
            new Polygon(FigureColors.getColor(FigureColors.ORANGE), new int[] { 5, 38, 45, 38, 48, 41, 48, 45, 45, 48, 5, 48, 2, 45, 2, 41 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 0, 19, 0, 25, 6, 38, 6, 44, 0, 46, 0, 50, 4, 50, 24, 46, 28, 4, 28, 0, 24, 0, 4, 4, 0 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 8, 28, 42, 28, 42, 36, 8, 36, 8, 28 }),
            new Polyline(FigureColors.getColor(FigureColors.BLACK), new int[] { 4, 36, 46, 36, 50, 40, 50, 46, 46, 50, 4, 50, 0, 46, 0, 40, 4, 36 })
        };
        // Two right-pointing triangles sit side by side, one at x 10 to 15 and one at x 16 to 21,
        // both over y 10 to 20, inside the upper body's orange face.
        STREAMED_SHAPES = new BeehiveShape[] {
            new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 10, 10, 10, 20, 15, 15 }),
            new Polygon(FigureColors.getColor(FigureColors.RED_DARK), new int[] { 16, 10, 16, 20, 21, 15 })
        };
        // Each triangle is built with color RED_DARK, and its foreground is then set to color
        // BLACK, the same color the body outlines use.
        for (int i = 0; i < STREAMED_SHAPES.length; i++){
            STREAMED_SHAPES[i].setForegroundColor(FigureColors.getColor(FigureColors.BLACK));
        }
    }

     @SuppressWarnings("null")
    @Override
    public BeehiveShape[] getShapes(Rectangle figureBounds, CartridgePipelineNode node){
        BeehiveShape[] shapes = V_SHAPES;

        // The cast throws ClassCastException for a node that is not an interaction node. The
        // streamed triangles are merged first, so the transaction merge below works on the
        // combined array.
        if(((CartridgePipelineInteractionNode)node).isStreamed()){
            shapes = CommonShapes.getMergedShapes(shapes, STREAMED_SHAPES);
        }
        shapes = CommonShapes.getMergedShapes(shapes, ((CartridgePipelineInteractionNode)node).isTransactionRequired());
        return shapes;
      }
}
