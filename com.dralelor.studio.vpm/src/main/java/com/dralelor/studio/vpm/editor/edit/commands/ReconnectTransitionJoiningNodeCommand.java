package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import org.eclipse.core.runtime.CoreException;

/**
 * Creates a join node on an existing transition and reconnects the delegate's transition to that
 * node.
 */
public class ReconnectTransitionJoiningNodeCommand extends TransitionJoiningNodeCommand
{

    /**
     * the ReconnectTransitionCommand used to connect to an existing transition.
     */
    private ReconnectTransitionCommand delegateCommand = null;

    public ReconnectTransitionJoiningNodeCommand(final CartridgePipelineTransition transition,
                    final DPoint locationMarker, final ReconnectTransitionCommand delegate)
    {
        super(transition, locationMarker, null);
        delegateCommand = delegate;
        setLabel("Reconnect Transition");
        setDebugLabel("Reconnect transition to existing transition by creating a join node.");
    }

    @Override
    public boolean canExecute()
    {
        // The delegate gets its node and anchor here as a side effect, because its own canExecute
        // rejects a null node or anchor.
        if (super.canExecute())
        {
            // let the delegate check 
            DPoint newNodeLoc = getLocation();
            DPoint oldFromLocation = delegateCommand.getTransition().getFromNode().getLocation();
            delegateCommand.setNewPipelineNode(getPipelineNode());
            // the anchor depends on whether the new node lies left of the source node
            delegateCommand.setNewAnchorName(newNodeLoc.getX() < oldFromLocation.getX() ? "in3" : "in2");
            return delegateCommand.canExecute();
        }
        return false;
    }

    @Override
    protected void doExecute()
    {
        try
        {
            // Node creation and reconnection share one pipeline change.
            getPipeline().startBeehiveElementChange();
            // execute the base which creates the node
            super.doExecute();
            DPoint newNodeLoc = getLocation();
            DPoint oldFromLocation = delegateCommand.getTransition().getFromNode().getLocation();
            // now issue the delegate
            delegateCommand.setNewPipelineNode(getPipelineNode());
            // the anchor depends on whether the new node lies left of the source node
            delegateCommand.setNewAnchorName(newNodeLoc.getX() < oldFromLocation.getX() ? "in3" : "in2");
            // The delegate runs through its final execute, so its CoreExceptions are handled
            // inside it.
            delegateCommand.execute();
        }
        finally
        {
            getPipeline().finishBeehiveElementChange();
        }
    }

    @Override
    protected void doUndo() throws CoreException
    {
        try
        {
            getPipeline().startBeehiveElementChange();
            // Undo runs in reverse order: the transition leaves the join node before the node is
            // removed.
            delegateCommand.undo();
            super.doUndo();
        }
        finally
        {
            getPipeline().finishBeehiveElementChange();
        }
    }
}
