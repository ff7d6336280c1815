/*
 * Edit part for an interaction continue node: it keeps the interaction node behaviour, builds its
 * own continue node figure, and allows more than one outgoing transition line from the node.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineInteractionContinueNode;
import com.dralelor.studio.vpm.editor.edit.figures.InteractionContinueNodeFigure;

import org.eclipse.draw2d.IFigure;

public class InteractionContinueNodeEditPart extends InteractionNodeEditPart
{

  public InteractionContinueNodeEditPart(final CartridgePipelineInteractionContinueNode pipelineNode)
  {
    super(pipelineNode);
  }

  protected IFigure createFigure()
  {
    return new InteractionContinueNodeFigure(this);
  }

  @Override
  protected boolean supportsMultiSourceTransition()
  {
    return true;
  }
}
