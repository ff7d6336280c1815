package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.vpm.editor.edit.figures.ActionNodeFigure;

import org.eclipse.draw2d.IFigure;

/**
 * {@link ActionNodeEditPart} is the EditPart counterpart of {@link ActionNodeFigure}.
 * 
 */
public class ActionNodeEditPart extends CallNodeEditPart
{
	/**
	 * Constructor.
	 * 
	 * @param actionNode the action node to edit
	 */
	public ActionNodeEditPart(CartridgePipelineCallNode actionNode)
	{
		super(actionNode);
	}
	
	/**
	 * @see com.dralelor.studio.vpm.editor.edit.CallNodeEditPart#getCallNode()
	 */
	public CartridgePipelineCallNode getCallNode()
	{
		// The cast relies on the model being the call node passed to the constructor.
		return (CartridgePipelineCallNode) getPipelineNode();
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		// Only the figure differs from CallNodeEditPart; support for multiple source transitions
		// is inherited.
		return new ActionNodeFigure(this);
	}
}
