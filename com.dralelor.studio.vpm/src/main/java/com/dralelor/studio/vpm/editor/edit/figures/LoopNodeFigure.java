/*
 * Container figure for a loop node whose inner figure is a shaped figure built from the loop node
 * shape set. All other behavior is inherited.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.LoopNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.LoopNodeShapes;

public class LoopNodeFigure extends PipelineNodeFigureContainer {
	public LoopNodeFigure(LoopNodeEditPart edit) {
		super(edit);
	}

	@Override
	public IPipelineNodeFigure createPipelineNodeFigure() {
		return new ShapedPipelineNodeFigure(LoopNodeShapes.LOOP_NODE_SHAPES);
	}
}
