package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.vpm.editor.edit.figures.PageNodeFigure;

import org.eclipse.draw2d.IFigure;

/**
 * EditPart for all types of page nodes (regular, exception and call)
 * in the pipeline editor
 */
public class PageNodeEditPart extends PipelineNodeEditPart
{
  /**
   * Public Constructor for instantiation via GEF extension point
   *
   * @param pipelineStartNode start node to represent
   */
  public PageNodeEditPart(CartridgePipelineStartNode pipelineStartNode)
  {
    super(pipelineStartNode);
  }

  /**
   * Create figure for representation
   *
   * @return figure
   */
  protected IFigure createFigure()
  {
    // The figure receives this edit part rather than the node.
    return new PageNodeFigure(this);
  }

  /**
   * Get start node this edit part represents
   *
   * @return start node
   */
  public CartridgePipelineStartNode getStartNode()
  {
    // The constructor only takes start nodes, so this cast holds for the node passed in.
    return (CartridgePipelineStartNode) getPipelineNode();
  }

  /**
   * Does this edit part support multiple outgoing transition lines?
   *
   * @return
   *   <code>true</code> if it does, <code>false</code> otherwise
   */
  @Override
  protected boolean supportsMultiSourceTransition()
  {
    // Page nodes may have more than one outgoing transition.
    return true;
  }
}
