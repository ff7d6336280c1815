/*
 * Shows a CartridgePipelinePlaceHolderNode as a PlaceHolderFigure and inherits all other node
 * behaviour from PipelineNodeEditPart.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.pipeline.node.CartridgePipelinePlaceHolderNode;
import com.dralelor.studio.vpm.editor.edit.figures.PlaceHolderFigure;

import org.eclipse.draw2d.IFigure;

public class PlaceholderNodeEditPart extends PipelineNodeEditPart {

	
	public PlaceholderNodeEditPart(CartridgePipelinePlaceHolderNode model) {
		super(model);
	}

	protected IFigure createFigure() {
		return new PlaceHolderFigure(this);
	}

}
