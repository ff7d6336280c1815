/*
 * Container figure for a jump node whose inner figure is a shaped figure built from the jump node
 * shape set. All other behavior is inherited.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.JumpNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.JumpNodeShapes;

public class JumpNodeFigure extends PipelineNodeFigureContainer {
	public JumpNodeFigure(JumpNodeEditPart edit) {
		super(edit);
	}

	@Override
	public IPipelineNodeFigure createPipelineNodeFigure() {
		return new ShapedPipelineNodeFigure(JumpNodeShapes.JUMP_NODE_SHAPES);
	}
}
