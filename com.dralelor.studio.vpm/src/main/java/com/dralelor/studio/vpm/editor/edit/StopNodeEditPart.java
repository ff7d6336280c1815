/*
 * Shows a CartridgePipelineStopNode as a StopNodeFigure and adds a typed accessor for the model;
 * everything else comes from PipelineNodeEditPart.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineStopNode;
import com.dralelor.studio.vpm.editor.edit.figures.StopNodeFigure;

import org.eclipse.draw2d.IFigure;

public class StopNodeEditPart extends PipelineNodeEditPart {

    public StopNodeEditPart(CartridgePipelineStopNode model) {
        super(model);
    }

    @Override
    protected IFigure createFigure() {
        return new StopNodeFigure(this);
    }

    /**
     * The cast holds because the constructor only accepts a CartridgePipelineStopNode.
     */
    public CartridgePipelineStopNode getStopNode() {
        return (CartridgePipelineStopNode) getPipelineNode();
    }

}
