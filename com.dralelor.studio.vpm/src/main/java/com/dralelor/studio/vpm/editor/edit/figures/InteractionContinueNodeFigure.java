/*
 * Draws an interaction-continue node with its own shape set and changes how its connectors behave.
 * Every anchor figure gets a shared multi-output cursor policy. Suggested source anchor names get
 * the current outgoing connection count appended. Anchor processing is passed on only when adding.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.vpm.editor.edit.InteractionContinueNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.InteractionContinueNodeShapes;

import org.eclipse.draw2d.ConnectionAnchor;

public class InteractionContinueNodeFigure extends InteractionNodeFigure
{

    /**
     * Static, so one policy instance is shared by the anchor figures of every node of this kind.
     */
    private final static IPipelineConnectionAnchorFigure.IConnectionAnchorPolicy MULTI_OUTPUT_NODE_POLICY = new MultipleOutputNodeConnectionAnchorPolicy();

    public InteractionContinueNodeFigure(InteractionContinueNodeEditPart ep)
    {
        super(ep);
    }

    @Override
    public IPipelineNodeFigure createPipelineNodeFigure()
    {
        return new ShapedPipelineNodeFigure(InteractionContinueNodeShapes.INTERACTION_NODE_SHAPES);
    }

    @Override
    protected IPipelineConnectionAnchorFigure createPipelineNodeConnectionAnchorFigure(ConnectionAnchorDescription description)
    {
        IPipelineConnectionAnchorFigure fig = super.createPipelineNodeConnectionAnchorFigure(description);
        fig.setCursorFactory(MULTI_OUTPUT_NODE_POLICY);
        return fig;
    }

    @Override
    public String getSourceConnectionAnchorName(ConnectionAnchor anchor, boolean suggest)
    {
        String name = super.getSourceConnectionAnchorName(anchor, suggest);
        // For a base name such as next with two existing source connections, a suggestion yields
        // next2. With no connections it stays next, and with suggest false the count is never
        // used.
        int count = ((PipelineNodeEditPart) this.getEditPart()).getSourceConnections().size();
        if (suggest && count > 0)
        {
            return name + count;
        }
        else
        {
            return name;
        }
    }

    @Override
    protected void processConnectionAnchors(ConnectionAnchorDescription[] descriptions, boolean add)
    {
        // Calls with add false are dropped, so the superclass never runs its processing for
        // removal here.
        if (add)
        {
            super.processConnectionAnchors(descriptions, add);
        }
    }
}
