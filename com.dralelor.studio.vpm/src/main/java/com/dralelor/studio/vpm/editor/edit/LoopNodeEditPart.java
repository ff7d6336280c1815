package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineLoopNode;
import com.dralelor.studio.vpm.editor.edit.figures.LoopNodeFigure;

import org.eclipse.draw2d.IFigure;

/**
 * EditPart for loop nodes in the pipeline editor
 */
public class LoopNodeEditPart extends PipelineNodeEditPart
{
  /**
   * Public constructor for instantiation via GEF extension point
   *
   * @param pipelineNode loop node this edit part represents
   */
  public LoopNodeEditPart(CartridgePipelineLoopNode pipelineNode)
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
    return new LoopNodeFigure(this);
  }

  /**
   * Get pipeline node this edit part is representing
   *
   * @return pipeline node
   */  public CartridgePipelineLoopNode getLoopNode()
  {
    // The constructor only takes loop nodes, so this cast holds for the node passed in.
    return (CartridgePipelineLoopNode) getPipelineNode();
  }
}
