package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

/**
 * This command handles the delete bendpoint action.
 */
public class DeleteTransitionBendPointCommand extends TransitionBendPointCommand
{
  private DPoint oldLocation = null;

  private int oldDirection = 0;

  /**
   * Create a command to delte a transition bendpoint of the given transition.
   * 
   * @param transition
   *            The transition whose bendpoint should be deleted.
   */
  public DeleteTransitionBendPointCommand(CartridgePipelineTransition transition)
  {
    super("Delete Bend Point", transition);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doExecute() throws BeehiveCoreException
  {
    // With no bend point at the index, execute changes nothing, and undo still reinserts at that
    // index.
    TransitionBendPoint transitionBendPoint = getTransitionBendPoint();
    if (transitionBendPoint != null)
    {
      // Direction and location are saved so that undo can reinsert the point at the same index.
      oldDirection = transitionBendPoint.getDirection();
      oldLocation = transitionBendPoint.getLocation();
      getTransition().removeTransitionBendPoint(getIndex());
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
    // Undo reverses execute: it undoes the reduction, restores the backed-up orientations, then
    // reinserts the deleted point. The point goes in last, so its index matches the list as it was
    // before deletion.
    undoReduceTransitionBendpoints();

    restoreOldLocations();

    getTransition().addTransitionBendPoint(oldLocation, oldDirection, getIndex());
  }

}
