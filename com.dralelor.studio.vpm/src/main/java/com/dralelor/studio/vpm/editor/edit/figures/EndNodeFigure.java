/*
 * End-node figure container that draws its inner figure with the end node shapes and offers a
 * typed accessor for its model node.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.vpm.editor.edit.EndNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.EndNodeShapes;

public class EndNodeFigure extends PipelineNodeFigureContainer {

    public EndNodeFigure(EndNodeEditPart nodePart) {
        super(nodePart);
    }
    
    @Override
    public IPipelineNodeFigure createPipelineNodeFigure() {
        return new ShapedPipelineNodeFigure(EndNodeShapes.END_NODE_SHAPES);
    }
    
    public CartridgePipelineEndNode getEndNode() {
        // Plain cast of the container's pipeline node; a ClassCastException follows if that node
        // is not an end node.
        return (CartridgePipelineEndNode)this.getPipelineNode();
    }
    
}
