package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.IMultipleOutputNode;

import org.eclipse.core.runtime.CoreException;

@SuppressWarnings("all")
public class CreateTransitionCommand extends AbstractTransitionCommand {

    // user selected source node
    private CartridgePipelineNode sourceNode;
    // user selected source anchor name
    private String sourceAnchorName;
    // user selected target node
    private CartridgePipelineNode targetNode;
    // user selected target anchor name
    private String targetAnchorName;

    // created transition
    private CartridgePipelineTransition createdTransition;

    private CartridgePipeline pipeline;

    public CreateTransitionCommand(CartridgePipeline pipeline, CartridgePipelineNode sourceNode, String sourceAnchorName, boolean useJoinNodes,
            boolean createNewStyleJoinNodes) {
        // No transition exists yet, so the inherited canExecute would always refuse; this class
        // overrides it.
        super("Create Transition", null, useJoinNodes, createNewStyleJoinNodes);

        this.sourceNode = sourceNode;
        this.sourceAnchorName = sourceAnchorName;
        this.pipeline = pipeline;
    }

    @Override
    public boolean canExecute() {
        if (pipeline == null) {
            return false;
        }

        if (pipeline.isReadOnly()) {
            return false;
        }

        // if one of the nodes or an anchor is missing, this is not a complete transition
        if (sourceNode == null || sourceAnchorName == null || targetNode == null || targetAnchorName == null) {
            return false;
        }

        // with enforced join nodes, the target anchor may only take one incoming transition,
        // unless the target is a new style join node
        if (enforceJoinNodeUsage() && (!(targetNode instanceof CartridgePipelineJoinNode) || !useNewStyleJoinNodes())) {
            if (targetNode.getInTransition(targetAnchorName) != null) {
                return false;
            }
        }

        // self loops are not supported
        if (targetNode == sourceNode) {
            return false;
        }

        // A source anchor that is already taken is allowed only for nodes that accept multiple
        // outputs.
        if (sourceNode.getOutTransition(sourceAnchorName) == null) {
            return true;
        }

        return sourceNode instanceof IMultipleOutputNode;

    }

    @Override
    protected void doExecute() throws CoreException {

        // Repeats the completeness checks of canExecute, so an incomplete command does nothing.
        if (pipeline != null && sourceNode != null && sourceAnchorName != null && targetNode != null && targetAnchorName != null) {
            try {
                // Creation and both orientation updates run inside one change bracket, always
                // closed in finally.
                pipeline.startBeehiveElementChange();

                // create the transition
                createdTransition = pipeline.createTransition(sourceNode, sourceAnchorName, targetNode, targetAnchorName);

                // set best orientations for the both nodes
                setBestOrientation(sourceNode);
                setBestOrientation(targetNode);
            } finally {
                pipeline.finishBeehiveElementChange();
            }
        }

    }

    @Override
    protected void doUndo() throws BeehiveCoreException {
        if (createdTransition != null) {
            try {
                pipeline.startBeehiveElementChange();

                // remove the transition
                pipeline.removeTransition(createdTransition);
                // Cleared so a repeated undo does nothing.
                createdTransition = null;

                restoreOldLocations();
            } finally {
                pipeline.finishBeehiveElementChange();
            }
        }
    }

    /**
     * Sets the target anchor name to use.
     */
    public void setTargetAnchorName(String anchorName) {
        this.targetAnchorName = anchorName;
    }

    /**
     * Sets the target node to use.
     */
    public void setTargetNode(CartridgePipelineNode node) {
        this.targetNode = node;
    }

    /**
     * Returns the source anchor name.
     */
    public String getSourceAnchorName() {
        return sourceAnchorName;
    }

    /**
     * Returns the source node.
     */
    public CartridgePipelineNode getSourceNode() {
        return sourceNode;
    }

}
