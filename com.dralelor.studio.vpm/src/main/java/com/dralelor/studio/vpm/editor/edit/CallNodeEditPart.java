package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineCallNode;
import com.dralelor.studio.vpm.editor.edit.figures.CallNodeFigure;

import org.eclipse.draw2d.IFigure;

/**
 * CallNodeEditPart is the EditPart counterpart for CallNodeFigure.
 * 
 */
public class CallNodeEditPart extends PipelineNodeEditPart
{
	/**
	 * Constructor.
	 * 
	 * @param callNode the call node to edit
	 */
	public CallNodeEditPart(CartridgePipelineCallNode callNode)
	{
		super(callNode);
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart#getPipelineNode()
	 */
	public CartridgePipelineCallNode getCallNode()
	{
		// The cast relies on the model being the call node passed to the constructor.
		return (CartridgePipelineCallNode) getPipelineNode();
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		return new CallNodeFigure(this);
	}
	
	/**
	 * 
	 * @see com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart#supportsMultiSourceTransition()
	 */
	protected boolean supportsMultiSourceTransition()
	{
		// Call nodes, and ActionNodeEditPart through inheritance, report support for multiple
		// source transitions.
		return true;
	}
}
