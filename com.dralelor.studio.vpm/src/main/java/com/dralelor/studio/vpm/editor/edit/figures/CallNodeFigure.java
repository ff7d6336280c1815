/*
 * Figure container for call nodes: it builds the call-node shaped inner figure, processes only the
 * exit anchor pass, and names new outgoing connections after the node's end-node names. When a new
 * source connection is requested and the node already has outgoing transitions,
 * getSourceConnectionAnchorName asks getNextSourceConnectionAnchorName for the first end-node name
 * that no existing transition starts from. If there is none, it falls back to the base name plus
 * the connection count. Every anchor figure it creates shares one static policy instance.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.ConnectionAnchorDescription;
import com.dralelor.studio.vpm.editor.edit.CallNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.CallNodeShapes;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.ConnectionAnchor;

public class CallNodeFigure extends PipelineNodeFigureContainer {

    /**
     * Single instance shared by every anchor figure this class creates, installed through
     * setCursorFactory.
     */
    private static final IPipelineConnectionAnchorFigure.IConnectionAnchorPolicy MULTI_OUTPUT_NODE_POLICY = new MultipleOutputNodeConnectionAnchorPolicy();
    
    public CallNodeFigure(CallNodeEditPart callNodePart) {
        super(callNodePart);
    }

    @Override
    public IPipelineNodeFigure createPipelineNodeFigure() {
        return new ShapedPipelineNodeFigure(CallNodeShapes.CALL_NODE_SHAPES);
    }
    
    @Override
    public String getSourceConnectionAnchorName(ConnectionAnchor cAnchor, boolean toNewConnection) {
        String name = super.getSourceConnectionAnchorName(cAnchor, toNewConnection);
        // Number of transitions already leaving this node; with zero, even a new connection keeps
        // the base name.
        int count = ((PipelineNodeEditPart)this.getEditPart()).getSourceConnections().size();
        
        // A different name is worked out only for a connection being created; for an existing one
        // the base name is returned as is.
        if (toNewConnection && count > 0) {
            final String nextName = this.getNextSourceConnectionAnchorName(cAnchor, name);
            // A null or empty result from the helper falls back to numbering, e.g. base name N
            // with two outgoing transitions gives N2.
            return nextName != null && nextName.length() > 0 ? nextName : name + count; 
        } else {
            return name;
        }
    }
    
    private String getNextSourceConnectionAnchorName(ConnectionAnchor anchor, String defaultName) {
        CallNodeEditPart callNodeEditpart = ((CallNodeEditPart)this.getEditPart()); 
        CartridgePipelineCallNode node = callNodeEditpart.getCallNode();
        // Without a call node there are no end-node names to choose from, so the default name
        // comes back and the caller uses it unchanged.
        if (node == null) {
            return defaultName;
        }
        
        List<TransitionEditPart> connections = callNodeEditpart.getSourceConnections();
        
        // collect the connectors already in use, then return the first end node name not yet connected
        Set<String> connectionNames = new HashSet<String>();
        for (final TransitionEditPart connectionEditPart : connections) {
            connectionNames.add(connectionEditPart.getTransition().getDTransition().getFromConnector());
        }
        
        // Follows the order of getEndNodeNames, so the earliest unused name wins; e.g. names A, B,
        // C with A already connected yields B.
        for (final String endNodeName : node.getEndNodeNames()) {
            if (!connectionNames.contains(endNodeName)) {
                return endNodeName;
            }
        }
        
        // Every end-node name is already used, or there are none; the caller then falls back to
        // the numbered base name.
        return null;
    }


    @Override
    public IPipelineNodeConnectionAnchor getConnectionAnchor(String cAnchorName) {
        return super.getConnectionAnchor(cAnchorName);
    }
    
    @Override
    protected void processConnectionAnchors(ConnectionAnchorDescription[] cAnchors, boolean exitsOnly) {
        // Descriptions reach the parent only when exitsOnly is true; on any other call no anchors
        // are processed here.
        if (exitsOnly) {
            super.processConnectionAnchors(cAnchors, exitsOnly);
        }
    }
    
    @Override
    protected IPipelineConnectionAnchorFigure createPipelineNodeConnectionAnchorFigure(ConnectionAnchorDescription cAnchorDesc) {
        IPipelineConnectionAnchorFigure cAnchor = super.createPipelineNodeConnectionAnchorFigure(cAnchorDesc);
        // Replaces whatever policy the parent set with the shared multiple-output policy.
        cAnchor.setCursorFactory(MULTI_OUTPUT_NODE_POLICY);
        return cAnchor;
    }

}
