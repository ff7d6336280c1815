package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.layout.TransitionLayouter;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;
import com.dralelor.studio.core.pipeline.node.LocationRay;
import com.dralelor.studio.core.pipeline.node.TransitionBendPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This command will layout a specific transition between two pipeline nodes. The transition
 * position will be re-calculated via the {@link TransitionLayouter}. In addition, this command can
 * be used to layout a transition between two nodes in the map via the fromNode and fromID
 * parameter. The transition to be re-calculated is then determined from the two parameters.
 */
public class LayoutTransitionCommand extends AbstractTransitionCommand
{
  private final CartridgePipelineNode fromNode;

  private final String fromID;

  /**
   * Stays null when the transition had no bend points, and undo then only clears them.
   */
  private List oldLocationRays = null;

  /**
   * Create a command for a transition.
   * 
   * @param transition
   *            The transition which should be layouted.
   */
  public LayoutTransitionCommand(CartridgePipelineTransition transition)
  {
    super("Layout Transition", transition);
    this.fromNode = null;
    this.fromID = null;
  }

  /**
   * Create a command for a transition between two pipeline nodes. With the fromID the outgoing
   * transition of the fromNode is got.
   * 
   * @param fromNode
   *            The source node.
   * @param fromID
   *            The fromID where the outgoing transition is attached.
   */
  public LayoutTransitionCommand(CartridgePipelineNode fromNode, String fromID)
  {
    // No transition is given here. getTransition() resolves it later from fromNode and fromID.
    super("Layout Transition", null);
    this.fromNode = fromNode;
    this.fromID = fromID;
  }

  @Override
  protected void doExecute() throws BeehiveCoreException
  {
    // Each bend point is copied into a LocationRay before the layouter changes them.
    List oldBendpoints = getTransition().getTransitionBendPoints();
    if (!oldBendpoints.isEmpty())
    {
      oldLocationRays = new ArrayList(oldBendpoints.size());
      Iterator _iter = oldBendpoints.iterator();
      while (_iter.hasNext())
      {
        TransitionBendPoint bendPoint = (TransitionBendPoint)_iter.next();
        oldLocationRays.add(bendPoint.asLocationRay());
      }
    }

    new TransitionLayouter(this.getTransition()).layout();
  }

  @Override
  protected void doUndo() throws BeehiveCoreException
  {
    // All current points are cleared, then the saved ones are re-added at indices 0 to n-1 in
    // their saved order.
    getTransition().removeTransitionBendPoints();
    if (oldLocationRays != null)
    {
      for (int i = 0; i < oldLocationRays.size(); i++)
      {
        LocationRay bendPoint = (LocationRay)oldLocationRays.get(i);
        getTransition().addTransitionBendPoint(
          bendPoint.getLocationX(),
          bendPoint.getLocationY(),
          bendPoint.getDirection(),
          i);
      }
    }
  }

  @Override
  protected CartridgePipelineTransition getTransition()
  {
    CartridgePipelineTransition tmp = super.getTransition();
    // The lookup is repeated on every call and not cached. Execute and undo therefore use whatever
    // out transition fromNode has at that moment.
    if (tmp == null && this.fromNode != null)
    {
      tmp = this.fromNode.getOutTransition(this.fromID);
    }
    return tmp;
  }

  /**
   * Returns false only if no source node is set and the check of the super class fails.
   * 
   * @return true if canExecute
   */
  @Override
  public boolean canExecute()
  {
    // With a source node set, this always returns true, even if no matching transition exists yet.
    if (this.fromNode == null)
    {
      if (!super.canExecute())
      {
        return false;
      }
    }
    return true;
  }

}
