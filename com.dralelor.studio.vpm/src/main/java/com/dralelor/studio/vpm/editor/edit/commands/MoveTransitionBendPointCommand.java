package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

/**
 * This command handles the bendpoint move logic.
 */
public class MoveTransitionBendPointCommand extends TransitionBendPointCommand
{
  /**
   * Create a command to move a bendpoint of the given transition.
   * 
   * @param transition
   *            The transition whose bendpoint should be moved.
   */
  public MoveTransitionBendPointCommand(CartridgePipelineTransition transition)
  {
    super("Move Bend Point", transition);
  }

  /**
   * {@inheritDoc}
   * @throws BeehiveCoreException 
   */
  @Override
  protected void doExecute() throws BeehiveCoreException
  {
    TransitionBendPoint transitionBendPoint = getTransitionBendPoint();
    if (transitionBendPoint != null)
    {
      // The whole transition is backed up before the move, so undo can restore it through
      // restoreOldLocations.
      addOldLocation(getTransition());
      getTransition().setBendpointLocationAndDirection(transitionBendPoint, getLocation(),
        getDirection());
      setBestOrientation();
      executeReduceTransitionBendpoints();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doUndo() throws BeehiveCoreException
  {
    // Undo runs only when a bend point exists at the index. It undoes the reduction first, then
    // applies the backups.
    if(getTransitionBendPoint() != null)
    {
      undoReduceTransitionBendpoints();
      restoreOldLocations();
    }
  }

}
