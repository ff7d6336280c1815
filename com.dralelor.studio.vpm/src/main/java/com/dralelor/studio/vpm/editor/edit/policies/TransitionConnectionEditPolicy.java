/*
 * Builds the delete command for a transition. If both end nodes are set, the transition is
 * deleted. If the target is also a join node with exactly one incoming node, that deletion and a
 * deletion of the join node are wrapped in one compound command that carries the transition
 * delete's label. A transition with either end unset yields no command.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.vpm.editor.edit.TransitionEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.DeletePipelineNodeCommand;
import com.dralelor.studio.vpm.editor.edit.commands.DeleteTransitionCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Encapsulate the logic used to delete a transition.
 */
public class TransitionConnectionEditPolicy extends ConnectionEditPolicy
{
   @Override
   protected Command getDeleteCommand( final GroupRequest request )
   {
      // delete the transition plus a target join node which would otherwise be left with
      // a single transition.

      final CartridgePipelineTransition transition = ( (TransitionEditPart)getHost() ).getTransition();

      final CartridgePipelineNode toNode = transition.getToNode();

      final CartridgePipelineNode fromNode = transition.getFromNode();

      // When either end is null, no command is built, and the null returned at the end marks the
      // deletion as not executable in GEF.
      if ( toNode != null && fromNode != null )
      {
         final DeleteTransitionCommand deleteTransitionCmd = new DeleteTransitionCommand( transition );

         // The in-node count is read before anything is deleted, so a length of 1 means this
         // transition is counted as the join node's only input.
         if ( toNode instanceof CartridgePipelineJoinNode && toNode.getInNodes().length == 1 )
         {
            final DeletePipelineNodeCommand deleteToNode = new DeletePipelineNodeCommand( toNode );

            final CompoundCommand deleteBoth = new CompoundCommand( deleteTransitionCmd.getLabel() );

            // The transition is deleted before the join node, and CompoundCommand undoes its
            // commands in reverse order, so undo restores the node first.
            deleteBoth.add( deleteTransitionCmd );
            deleteBoth.add( deleteToNode );

            return deleteBoth;
         }
         else
         {
            return deleteTransitionCmd;
         }
      }

      return null;
   }
}
