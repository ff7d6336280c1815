package com.dralelor.studio.vpm.editor.edit.commands;

import com.dralelor.studio.core.common.BeehiveCoreException;
import com.dralelor.studio.core.pipeline.CartridgePipeline;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;

/**
 * Layout command for a pipeline or for a start node. Execution and undo perform no changes.
 */
public class LayoutPipelineCommand extends NodeLocationCommand
{

  /**
   * Creates a new layout pipeline command
   * 
   * @param pipeline
   *            Passed Pipeline
   */
  public LayoutPipelineCommand(CartridgePipeline pipeline)
  {
    // The pipeline argument is not stored. Both constructors only set the label.
    super("Layout Pipeline");
  }

  /**
   * Creates a new layout pipeline command for a start node
   * 
   * @param startNode
   *            The start node.
   */
  public LayoutPipelineCommand(CartridgePipelineStartNode startNode)
  {
    super("Layout Pipeline");
  }

  /**
   * Empty body, so neither execute nor undo changes the pipeline.
   */
  @Override
  protected void doExecute() throws BeehiveCoreException
  {
  }

  @Override
  protected void doUndo() throws BeehiveCoreException
  {
  }
}
