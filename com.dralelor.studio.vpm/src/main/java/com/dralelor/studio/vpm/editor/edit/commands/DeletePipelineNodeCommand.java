/*
 * Removes a pipeline node along with all of its in and out transitions. When the node has both a
 * default predecessor and a default successor transition, it first bridges them with one new
 * transition routed through the node's old location. Execute records the removed transitions so
 * that undo can delete the bridge, re-add the node and re-add every recorded transition, all
 * inside one element change bracket.
 */
package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.pipeline.PipelineChildLocationBackup;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

/**
 * Deletes the passed node and merges the transitions
 */
public class DeletePipelineNodeCommand extends AbstractPipelineNodeCommand
{
  /**
   * Holds every in and out transition removed by execute, with duplicates dropped; undo re-adds
   * them and then sets this to null.
   */
  private List oldInTransitions;

  private List oldOutTransitions;

  /**
   * Last in-transition flagged as default predecessor; together with the default out-transition it
   * decides whether a bridging transition is created.
   */
  private CartridgePipelineTransition oldDefaultInTransition;

  private CartridgePipelineTransition oldDefaultOutTransition;

  /**
   * Bridging transition created by execute, or null; undo removes it.
   */
  private CartridgePipelineTransition createdThroughTransition;

  /**
   * Creates a new delete instance to deletes the passed node and merges
   * transitions where possible
   * 
   * @param node
   */
  public DeletePipelineNodeCommand(CartridgePipelineNode node)
  {
    super("Delete Node", node);
  }

  /**
   * Deletes the node from the pipeline. If there were nodes before the deleted node and after the
   * deleted node, a new transition is created between the two transitions.
   * 
   * @throws CoreException
   */
  @Override
  protected void doExecute() throws CoreException
  {
    // Collects both in and out transitions despite its name; the set keeps a self-loop, which is
    // both in and out, from being listed twice.
    Set inTransitions = new HashSet();

    oldInTransitions = BeehiveElement.toList(getPipelineNode().getInTransitions());
    Iterator _iter = oldInTransitions.iterator();
    while (_iter.hasNext())
    {
      CartridgePipelineTransition tmpTransition = (CartridgePipelineTransition)_iter.next();
      inTransitions.add(tmpTransition);
      if (tmpTransition.isDefaultPredecessor())
      {
        this.oldDefaultInTransition = tmpTransition;
      }
    }

    oldOutTransitions = BeehiveElement.toList(getPipelineNode().getOutTransitions());
    _iter = oldOutTransitions.iterator();
    while (_iter.hasNext())
    {
      CartridgePipelineTransition tmpTransition = (CartridgePipelineTransition)_iter.next();
      inTransitions.add(tmpTransition);
      if (tmpTransition.isDefaultSuccessor())
      {
        this.oldDefaultOutTransition = tmpTransition;
      }
    }
    // Replaces the in-transition list with the merged set, so that removal and undo cover the
    // out-transitions too.
    oldInTransitions = Collections.unmodifiableList(new ArrayList(inTransitions));

    try
    {
      BeehiveElementManager.getInstance().startBeehiveElementChange();

      if (this.oldDefaultInTransition != null && this.oldDefaultOutTransition != null)
      {
        // Bendpoints are gathered in path order: the default in-transition's points, then the
        // deleted node's location, then the default out-transition's points. The bridge therefore
        // follows the old route through where the node stood.
        List oldBendPoints = new ArrayList();
        PipelineChildLocationBackup.backupBendpointsFromTransition(this.oldDefaultInTransition,
          oldBendPoints);
        // add old location of node which should be deleted
        oldBendPoints.add(new PipelineChildLocationBackup.TransitionBendPointData(getPipelineNode().getLocation(), 2));
        PipelineChildLocationBackup.backupBendpointsFromTransition(this.oldDefaultOutTransition,
          oldBendPoints);
        // The bridge is created before the old transitions are removed, because its end nodes and
        // anchor names are read from them.
        this.createdThroughTransition = getPipeline().createTransition(
          this.oldDefaultInTransition.getSourcePipelineNode(),
          this.oldDefaultInTransition.getSourceAnchorName(),
          this.oldDefaultOutTransition.getTargetPipelineNode(),
          this.oldDefaultOutTransition.getTargetAnchorName());

        if (oldBendPoints.size() > 0)
        {
          PipelineChildLocationBackup.restoreTransitionBendpoints(
            createdThroughTransition,
            oldBendPoints);
          // If the helper drops any points, the bridge's bendpoints are replaced by the reduced
          // list.
          List reducedBendPoints = TransitionLayoutHelper.eleminateRedundantBendpoints(createdThroughTransition);
          if (reducedBendPoints.size() != oldBendPoints.size())
          {
            createdThroughTransition.removeTransitionBendPoints();
            createdThroughTransition.addTransitionBendPoints(reducedBendPoints);
          }
        }
      }

      // All recorded transitions are removed before the node itself.
      for (int i = 0; i < oldInTransitions.size(); i++)
      {
        getPipeline().removeTransition((CartridgePipelineTransition)oldInTransitions.get(i));
      }
      getPipeline().removeNode(getPipelineNode());
    }
    finally
    {
      BeehiveElementManager.getInstance().finishBeehiveElementChange();
    }
  }

  /**
   * Restores old situation by adding node and removes the newly created transition
   * 
   * @throws CoreException
   */
  @Override
  protected void doUndo() throws CoreException
  {
    BeehiveElementManager.getInstance().startBeehiveElementChange();
    try
    {

      if (this.createdThroughTransition != null)
      {
        getPipeline().removeTransition(this.createdThroughTransition);
        this.createdThroughTransition = null;
      }

      // addNode returns the node instance to keep, and storing it means later calls work on the
      // node that is now in the pipeline.
      setPipelineNode(getPipeline().addNode(getPipelineNode()));

      // This is null after a previous undo, so a repeated undo does not add the transitions back a
      // second time.
      if (oldInTransitions != null)
      {
        Iterator iterator = oldInTransitions.iterator();
        while (iterator.hasNext())
        {
          CartridgePipelineTransition _transition = (CartridgePipelineTransition)iterator.next();
          getPipeline().addTransition(_transition);
        }
        oldInTransitions = null;
      }
    }
    finally
    {
      BeehiveElementManager.getInstance().finishBeehiveElementChange();
    }
  }
}
