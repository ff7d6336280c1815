package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineJoinNode;
import com.dralelor.studio.vpm.editor.edit.figures.JoinNodeFigure;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.DragTracker;

/**
 * EditPart for join nodes in the pipeline editor
 */
public class JoinNodeEditPart extends PipelineNodeEditPart
{
  /**
   * Public constructor for instantiation via GEF extension point
   *
   * @param pipelineNode join node to represent
   */
  public JoinNodeEditPart(CartridgePipelineJoinNode pipelineNode)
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
    return new JoinNodeFigure(this, getPipelineEditorRootEditorPart().useNewStyleJoinNodes());
  }

  @Override
  protected DragTracker getCustomDragTracker(final IFigure targetFigure)
  {
    // With new-style join nodes, dragging from a connection anchor may start a transition instead
    // of moving the node.
    if (getPipelineEditorRootEditorPart().useNewStyleJoinNodes() && findConnectionAnchorFigure(targetFigure) != null)
    {

      // A transition can be drawn only while the node has no outgoing transition yet; otherwise no
      // custom tracker is used.
      return getPipelineNode().getOutTransitions().length == 0 ? SOURCE_TRANSITION_CREATION_TOOL : null;
    }

    return super.getCustomDragTracker(targetFigure);
  }

  /**
   * Get model children
   *
   * @return model children list
   */
  @Override
  protected List getModelChildren()
  {
    // Join nodes never show children.
    return Collections.EMPTY_LIST;
  }
}
