/*
 * Shows a CartridgePipelineStartNode as a StartNodeFigure and adds a typed accessor for the model;
 * other node behaviour is inherited.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.vpm.editor.edit.figures.StartNodeFigure;

import org.eclipse.draw2d.IFigure;

public class StartNodeEditPart extends PipelineNodeEditPart {

	public StartNodeEditPart(CartridgePipelineStartNode model) {
		super(model);
	}

	protected IFigure createFigure() {
		return new StartNodeFigure(this);
	}
	
	/**
	 * The cast holds because the only constructor takes a CartridgePipelineStartNode as the model.
	 */
	public CartridgePipelineStartNode getStartNode() {
		return (CartridgePipelineStartNode) getPipelineNode();
	}
	
}
