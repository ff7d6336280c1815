/*
 * Moves one end of an existing transition to another node and anchor, and can move it back. The
 * constructor takes the new node and anchor name from a GEF ReconnectRequest, and
 * setNewPipelineNode and setNewAnchorName can replace them later. doExecute records the old node
 * and anchor, reconnects, then calls setBestOrientation on the node the transition left and on the
 * node at its other end. doUndo reconnects to the recorded values and calls restoreOldLocations.
 * Both wrap their changes in startBeehiveElementChange and finishBeehiveElementChange. canExecute
 * refuses self-loops and anchors already in use, except for call nodes and new-style join nodes.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.requests.ReconnectRequest;

public class ReconnectTransitionCommand extends AbstractTransitionCommand
{
    /**
     * To be used as type for the reconnection of topological the source (outgoing) point
     */
    public static final int RECONNECT_SOURCE = 1;

    /**
     * To be used as type for the reconnection of topological the target (incoming) point
     */
    public static final int RECONNECT_TARGET = 2;

    /**
     * either RECONNECT_SOURCE or RECONNECT_TARGET
     */
    private int reconnectType = 0;

    /**
     * The node the connection will be connected to after execution
     */
    private CartridgePipelineNode newPipelineNode;

    /**
     * The old anchor which takes active part in the
     * reconnection process or null if it is not used
     */
    private String oldAnchorName;

    /**
     * The name for the new anchor on the node which takes active part in the
     * reconnection process
     */
    private String newAnchorName;

    /**
     * the old pipeline node
     */
    private CartridgePipelineNode oldPipelineNode;

    /**
     * Constructor taking new anchor to use and either RECONNECT_SOURCE or RECONNECT_TARGET
     */
    public ReconnectTransitionCommand(final ReconnectRequest request, final int type, final boolean enforceJoinNodes,
                    final boolean newStyleJoinNodes)
    {
        // The request's connection edit part is cast to TransitionEditPart, and the transition it
        // holds becomes the transition of this command.
        super("Reconnect Transition", ((TransitionEditPart) request.getConnectionEditPart()).getTransition(),
                        enforceJoinNodes, newStyleJoinNodes);
        reconnectType = type;
        // get the anchor via the request
        if (request.getTarget() instanceof PipelineNodeEditPart)
        {
            PipelineNodeEditPart nodeEP = (PipelineNodeEditPart) request.getTarget();
            if (nodeEP != null)
            {
                ConnectionAnchor anchor = null;
                // A type other than RECONNECT_SOURCE or RECONNECT_TARGET leaves anchor null, so
                // nothing new is set and canExecute returns false.
                if (reconnectType == RECONNECT_SOURCE)
                {
                    anchor = nodeEP.getSourceConnectionAnchor(request);
                }
                else if (reconnectType == RECONNECT_TARGET)
                {
                    anchor = nodeEP.getTargetConnectionAnchor(request);
                }

                // The new node is taken only when the figure gave an anchor. Otherwise
                // newPipelineNode stays null and canExecute fails unless a setter supplies it.
                if (anchor != null)
                {
                    if (reconnectType == RECONNECT_SOURCE)
                    {
                        newAnchorName = nodeEP.getNodeFigureContainer().getSourceConnectionAnchorName(anchor, false);
                    }
                    else if (reconnectType == RECONNECT_TARGET)
                    {
                        newAnchorName = nodeEP.getNodeFigureContainer().getTargetConnectionAnchorName(anchor);
                    }
                    newPipelineNode = nodeEP.getPipelineNode();
                }
            }
        }
    }

    @Override
    protected void doExecute() throws BeehiveCoreException
    {
        try
        {
            // The finally block makes sure finishBeehiveElementChange runs even if a reconnect
            // throws, so the start call is always matched.
            getTransition().startBeehiveElementChange();
            CartridgePipelineNode nodeToOrient = null;
            // remember the old node and anchor before reconnecting
            if (reconnectType == RECONNECT_SOURCE)
            {
                // The old node and anchor are captured only on the first run, and redo reuses
                // them.
                if (oldPipelineNode == null)
                {
                    oldPipelineNode = getTransition().getSourcePipelineNode();
                }
                if (oldAnchorName == null)
                {
                    oldAnchorName = getTransition().getSourceAnchorName();
                }
                getTransition().reconnectSourceTo(newPipelineNode, newAnchorName);
                // For a source reconnect the unchanged end is the target, and that node is the
                // second one passed to setBestOrientation.
                nodeToOrient = getTransition().getTargetPipelineNode();
            }
            else if (reconnectType == RECONNECT_TARGET)
            {
                if (oldPipelineNode == null)
                {
                    oldPipelineNode = getTransition().getTargetPipelineNode();
                }
                if (oldAnchorName == null)
                {
                    oldAnchorName = getTransition().getTargetAnchorName();
                }
                getTransition().reconnectTargetTo(newPipelineNode, newAnchorName);
                nodeToOrient = getTransition().getSourcePipelineNode();
            }
            // check whether we should re-orient the  effected node
            setBestOrientation(oldPipelineNode);
            // The old node and the unchanged opposite end may change orientation. The newly
            // connected node is not passed here.
            setBestOrientation(nodeToOrient);
        }
        finally
        {
            getTransition().finishBeehiveElementChange();
        }
    }

    @Override
    public void doUndo() throws BeehiveCoreException
    {
        try
        {
            getTransition().startBeehiveElementChange();
            if (reconnectType == RECONNECT_SOURCE)
            {
                // The end goes back to the node and anchor that doExecute recorded.
                getTransition().reconnectSourceTo(oldPipelineNode, oldAnchorName);
            }
            else if (reconnectType == RECONNECT_TARGET)
            {
                getTransition().reconnectTargetTo(oldPipelineNode, oldAnchorName);
            }
            // restore old positions of nodes that went effected by automatic orientation changing
            restoreOldLocations();
        }
        finally
        {
            getTransition().finishBeehiveElementChange();
        }
    }

    @Override
    public boolean canExecute()
    {
        if (!super.canExecute())
        {
            return false;
        }
        // If either value is missing, for example because the request target was not a
        // PipelineNodeEditPart, the command cannot run.
        if (newPipelineNode == null || newAnchorName == null)
        {
            return false;
        }
        if (reconnectType == RECONNECT_SOURCE)
        {
            // Moving the source onto the current target node would make the transition start and
            // end on the same node.
            if (newPipelineNode == getTransition().getTargetPipelineNode())
            {
                return false;
            }
            // An out anchor already holding a transition is refused, except on a call node, which
            // may take another at the same anchor.
            if (newPipelineNode.getOutTransition(newAnchorName) != null
                            && !(newPipelineNode instanceof CartridgePipelineCallNode))
            {
                return false;
            }
            return true;
        }
        else if (reconnectType == RECONNECT_TARGET)
        {
            // When join nodes are not enforced and the anchor already has an incoming transition,
            // only a join node with new-style join nodes turned on may accept another one. For
            // example, a second transition into in2 of such a join node gives true, while on any
            // other node it gives false.
            if (!enforceJoinNodeUsage() && null != newPipelineNode.getInTransition(newAnchorName))
            {
                if (newPipelineNode instanceof CartridgePipelineJoinNode && useNewStyleJoinNodes())
                {
                    return true;
                }
                return false;
            }
            else
            {
                // refuse connect to itself
                if (newPipelineNode == getTransition().getSourcePipelineNode())
                {
                    // This self-loop check runs only in the else branch, that is, when the anchor
                    // is free or join nodes are enforced.
                    return false;
                }
            }
            return true;
        }
        else
        {
            // A reconnectType of 0, or any other value, can never execute.
            return false;
        }
    }

    /**
     * setter NewAnchorName
     */
    public void setNewAnchorName(final String anAnchorName)
    {
        // Replaces the anchor found in the constructor. ReconnectTransitionJoiningNodeCommand
        // calls this with in2 or in3 before both canExecute and execute.
        newAnchorName = anAnchorName;
    }

    /**
     * setter newPipelineNode
     */
    public void setNewPipelineNode(final CartridgePipelineNode aPipelineNode)
    {
        // ReconnectTransitionJoiningNodeCommand uses this to point the command at the join node it
        // has just created.
        newPipelineNode = aPipelineNode;
    }
}
