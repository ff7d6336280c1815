/*
 * Edit part for decision nodes: it draws a DecisionNodeFigure bound to itself and exposes its
 * model typed as CartridgePipelineDecisionNode, inheriting the rest from PipelineNodeEditPart.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineDecisionNode;
import com.dralelor.studio.vpm.editor.edit.figures.DecisionNodeFigure;

import org.eclipse.draw2d.IFigure;

public class DecisionNodeEditPart extends PipelineNodeEditPart
{
	public DecisionNodeEditPart(CartridgePipelineDecisionNode decisionNode)
	{
		super(decisionNode);
	}
	
	/**
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure()
	{
		return new DecisionNodeFigure(this);
	}
	
	public CartridgePipelineDecisionNode getDecisionNode()
	{
		// The cast relies on the model still being the decision node passed to the constructor.
		return (CartridgePipelineDecisionNode) getPipelineNode();
	}
}
