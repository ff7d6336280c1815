/*
 * Edit part for an interaction node: it builds an interaction node figure bound to this edit part
 * and hands out the represented node typed as an interaction node.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionNode;
import com.dralelor.studio.vpm.editor.edit.figures.InteractionNodeFigure;

import org.eclipse.draw2d.IFigure;

public class InteractionNodeEditPart extends PipelineNodeEditPart
{

  public InteractionNodeEditPart(final CartridgePipelineInteractionNode pipelineNode)
  {
    super(pipelineNode);
  }

  protected IFigure createFigure()
  {
    return new InteractionNodeFigure(this);
  }

  public CartridgePipelineInteractionNode getInteractionNode()
  {
    return (CartridgePipelineInteractionNode) getPipelineNode();
  }
}
