/*
 * Rotation and undo run in opposite order. doExecute sets the new orientation and then reduces
 * transition bend points. doUndo first reverts that reduction and then restores the saved
 * orientation.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

/**
 * Toggles a node between ORIENTATION_VERTICAL and ORIENTATION_HORIZONTAL, then runs
 * executeReduceTransitionBendpoints on it.
 */
public class RotatePipelineNodeCommand extends AbstractPipelineNodeCommand
{

    /**
     * the old orientation
     */
    private int oldOrientation;

    /**
     * the target orientation
     */
    private int newOrientation;

    public RotatePipelineNodeCommand(final CartridgePipelineNode node)
    {
        super("Rotate Node", node);
    }

    @Override
    protected void doExecute() throws BeehiveCoreException
    {
        // toggle the orientation
        if (oldOrientation != CartridgePipelineNode.ORIENTATION_VERTICAL || oldOrientation != CartridgePipelineNode.ORIENTATION_HORIZONTAL)
        {
            // The current orientation is read before toggling so that doUndo can write it back.
            oldOrientation = getPipelineNode().getOrientation();
            if (oldOrientation == CartridgePipelineNode.ORIENTATION_VERTICAL)
            {
                newOrientation = CartridgePipelineNode.ORIENTATION_HORIZONTAL;
            }
            else
            {
                // Any orientation other than ORIENTATION_VERTICAL, including unexpected values,
                // becomes ORIENTATION_VERTICAL.
                newOrientation = CartridgePipelineNode.ORIENTATION_VERTICAL;
            }
        }

        getPipelineNode().setOrientation(newOrientation);

        // Runs after setOrientation, so it works on the node in its new orientation.
        executeReduceTransitionBendpoints(getPipelineNode());
    }

    @Override
    protected void doUndo()
    {
        // The bend point reduction is undone before the orientation, the reverse of the order in
        // doExecute.
        undoReduceTransitionBendpoints();
        getPipelineNode().setOrientation(oldOrientation);
    }

}
