package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.beehive.core.rapi.common.DPoint;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import org.eclipse.core.runtime.CoreException;

/**
 * This command creates a transition and connects it to an existing
 * transition by splitting the existing one.
 */
public class CreateTransitionJoiningNodeCommand extends TransitionJoiningNodeCommand
{
  private CreateTransitionCommand delegateCommand = null;
    /**
     * Create a command for a new transition and coonnect it to an existing transition by splitting
     * the existing one.
     * 
     * @param srcTransition
     *            The transition which should be splitted.
     * @param location
     *            The location of the new joined node.
     * @param delegateCommand
     *            The createCommand for the new transition.
     */
  public CreateTransitionJoiningNodeCommand(CartridgePipelineTransition srcTransition,
    DPoint location, CreateTransitionCommand delegateCommand)
  {
    // The delegate creates the new transition, so the parent receives null here.
    super(srcTransition, location, null);
    this.delegateCommand = delegateCommand;
    setLabel("Create Transition");
    setDebugLabel("Create transition and connect to existing transition by creating a joind node.");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doExecute()
  {
    try
    {
      // The split and the delegate's transition are made between one start and finish pair, and
      // the finally block closes it even if a step throws.
      getPipeline().startBeehiveElementChange();
      super.doExecute();
      // The target node is read only after super.doExecute(), which has made the joining node.
      delegateCommand.setTargetNode(getPipelineNode());
      DPoint tgtLocation = getLocation();
      DPoint srcLocation = delegateCommand.getSourceNode().getLocation();
      String anchor;
      // If the joined node lies left of the source, "in3" is used, otherwise "in2"; equal X gives
      // "in2".
      if (tgtLocation.getX() < srcLocation.getX())
      {
        anchor = "in3";
      }
      else
      {
        anchor = "in2";
      }
      delegateCommand.setTargetAnchorName(anchor);
      delegateCommand.execute();
    }
    finally
    {
      getPipeline().finishBeehiveElementChange();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void doUndo() throws CoreException
  {
    try
    {
      getPipeline().startBeehiveElementChange();
      delegateCommand.setTargetNode(getPipelineNode());
      // Undo always uses "in2", whichever anchor execute chose. The delegate is undone before the
      // split is reverted.
      delegateCommand.setTargetAnchorName("in2");
      delegateCommand.undo();
      super.doUndo();
    }
    finally
    {
      getPipeline().finishBeehiveElementChange();
    }
  }

}
