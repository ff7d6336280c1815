package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineJumpNode;
import com.dralelor.studio.vpm.editor.edit.figures.JumpNodeFigure;

import org.eclipse.draw2d.IFigure;

/**
 * EditPart for jump nodes in the pipeline editor
 */
public class JumpNodeEditPart extends PipelineNodeEditPart
{
  /**
   * Public constructor for instantiation via GEF extension point
   *
   * @param pipelineNode jump node to represent
   */
  public JumpNodeEditPart(CartridgePipelineJumpNode pipelineNode)
  {
    super(pipelineNode);
  }

  /**
   * Create figure for representation
   *
   * @return figure
   */
  @Override
  protected IFigure createFigure()
  {
    // The figure receives this edit part rather than the node.
    return new JumpNodeFigure(this);
  }

  /**
   * Get pipeline node this edit part is representing
   *
   * @return pipeline node
   */
  public CartridgePipelineJumpNode getJumpNode()
  {
    // The constructor only takes jump nodes, so this cast holds for the node passed in.
    return (CartridgePipelineJumpNode) getPipelineNode();
  }
}
