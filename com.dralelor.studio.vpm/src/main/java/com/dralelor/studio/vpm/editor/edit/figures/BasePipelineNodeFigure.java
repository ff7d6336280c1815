/*
 * Abstract base for an inner node figure: it keeps a back-reference to its container and forwards
 * orientation and pipeline-node lookups to it.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

import org.eclipse.draw2d.Figure;

public abstract class BasePipelineNodeFigure extends Figure 
    implements IPipelineNodeFigure
{
    /**
     * Null until setFigureContainer is called, so getOrientation and getPipelineNode throw a
     * NullPointerException before the container is set.
     */
    private IPipelineNodeFigureContainer container = null;
    
    
    public int getOrientation() {
        return this.container.getOrientation();
    }

    public CartridgePipelineNode getPipelineNode() {
        return this.container.getPipelineNode();
    }

    public void setFigureContainer (IPipelineNodeFigureContainer  cp) {
        this.container = cp; 
    }
    
    public IPipelineNodeFigureContainer getPipelineNodeFigureContainer() {
        return this.container; 
    }

}
