/*
 * Edit part for pipeline end nodes: it draws an EndNodeFigure bound to itself and returns its
 * model cast to CartridgePipelineEndNode, inheriting all other behaviour from
 * PipelineNodeEditPart.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineEndNode;
import com.dralelor.studio.vpm.editor.edit.figures.EndNodeFigure;

import org.eclipse.draw2d.IFigure;

public class EndNodeEditPart extends PipelineNodeEditPart
{	
	public EndNodeEditPart(CartridgePipelineEndNode node)
	{
		super(node);
	}
	
	/**
    * 
    * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
    */
    protected IFigure createFigure()
    {
    	return new EndNodeFigure(this);
    }
    
    public CartridgePipelineEndNode getEndNode()
    {
    	return (CartridgePipelineEndNode) getPipelineNode();
    }
	
}
