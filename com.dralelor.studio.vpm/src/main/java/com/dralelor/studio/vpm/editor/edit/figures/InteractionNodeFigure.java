/*
 * Container figure for an interaction node whose inner figure is a shaped figure built from the
 * interaction node shape set. Everything else is inherited from PipelineNodeFigureContainer.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.InteractionNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.InteractionNodeShapes;

public class InteractionNodeFigure extends PipelineNodeFigureContainer {
	public InteractionNodeFigure(InteractionNodeEditPart edit) {
		super(edit);
	}

	@Override
	public IPipelineNodeFigure createPipelineNodeFigure() {
		return new ShapedPipelineNodeFigure(
				InteractionNodeShapes.INTERACTION_NODE_SHAPES);
	}
}
