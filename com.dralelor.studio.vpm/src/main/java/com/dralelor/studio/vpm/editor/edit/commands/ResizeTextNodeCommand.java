/*
 * Moves or resizes a text node and restores its previous display on undo. The constructor label
 * and doExecute both use isResizeCommand. When the new display's center equals the node's current
 * location, the whole DNodeDisplay is applied as a resize; otherwise only the location moves to
 * the new center. Undo writes back the full display captured on the first execution.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.pipeline.DNodeDisplay;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;

public class ResizeTextNodeCommand extends AbstractPipelineNodeCommand
{
    private DNodeDisplay newConstraint;

    private DNodeDisplay oldConstraint;

    public ResizeTextNodeCommand(final CartridgePipelineTextNode node, final DNodeDisplay constraint)
    {
        // primitively check if it is a resize or a move request
        super(isResizeCommand(node, constraint) ? "Resize Text Node" : "Move Text Node", node);
        newConstraint = constraint;
    }

    /**
     * Returns true only when the node has a location equal to the display's center in both x and
     * y. For example, location (40,60) with center (40,60) gives true whatever the sizes, center
     * (50,60) gives false, and a null location gives false.
     */
    private static boolean isResizeCommand(final CartridgePipelineTextNode node, final DNodeDisplay display)
    {
        if (node.getLocation() != null)
        {
            if (node.getSize().getX() == display.getSize().getX()
                            && node.getSize().getY() == display.getSize().getY())
            {
                // the size comparison does not decide the result
            }
            if (node.getLocation().getX() == display.getCenter().getX()
                            && node.getLocation().getY() == display.getCenter().getY())
            {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void doExecute() throws BeehiveCoreException
    {
        if (getPipelineNode() != null)
        {
            if (oldConstraint == null)
            {
                // Captured once, so redo keeps the display from before the first change.
                oldConstraint = getPipelineNode().getNodeDisplay();
            }
            if (isResizeCommand((CartridgePipelineTextNode) getPipelineNode(), newConstraint))
            {
                getPipelineNode().setNodeDisplay(newConstraint);
            }
            else
            {
                // A move changes only the location and leaves the node's size as it is.
                getPipelineNode().setLocation(newConstraint.getCenter());
            }
        }
    }

    @Override
    public boolean canExecute()
    {
        // A null constraint has no center or size to apply.
        if (super.canExecute() && newConstraint != null)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void doUndo() throws BeehiveCoreException
    {
        if (getPipelineNode() != null)
        {
            getPipelineNode().setNodeDisplay(oldConstraint);
        }
    }
}
