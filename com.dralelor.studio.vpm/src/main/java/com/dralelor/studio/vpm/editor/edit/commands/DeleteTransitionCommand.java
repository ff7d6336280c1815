package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTransition;

import org.eclipse.core.runtime.CoreException;

/**
 * This command removes a transition from a {@link CartridgePipeline}.
 */
public class DeleteTransitionCommand extends AbstractTransitionCommand
{
  /**
   * Captured at construction, so undo re-adds the transition to the pipeline it was removed from.
   */
  private CartridgePipeline pipeline;

  /**
   * Create the command.
   * 
   * @param transition
   *            The transition which should be deleted.
   */
  public DeleteTransitionCommand(CartridgePipelineTransition transition)
  {
    super("Remove Transition", transition);
    this.pipeline = transition.getCartridgePipeline();
  }

  @Override
  protected void doExecute() throws BeehiveCoreException
  {
    pipeline.removeTransition(getTransition());
  }

  @Override
  protected void doUndo() throws CoreException
  {
    try
    {
      // Undo never reports a failure to re-add the transition.
      pipeline.addTransition(getTransition());
    }
    // a failure to restore the transition is ignored
    catch (BeehiveCoreException exception)
    {
    }
  }
}
