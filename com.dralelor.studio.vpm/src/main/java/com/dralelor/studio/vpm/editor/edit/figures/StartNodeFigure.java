/*
 * Container for a start node edit part whose node figure is a shaped figure drawn from the start
 * node shape set.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.StartNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.StartNodeShapes;

public class StartNodeFigure extends PipelineNodeFigureContainer {

	public StartNodeFigure(StartNodeEditPart editPart) {
		super(editPart);
	}

	public IPipelineNodeFigure createPipelineNodeFigure() {
		return 
			new ShapedPipelineNodeFigure(StartNodeShapes.START_NODE_SHAPES);
	}
		
}
