/*
 * Container for a stop node edit part whose node figure is a shaped figure drawn from the stop
 * node shapes.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.StopNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.StopNodeShapes;

public class StopNodeFigure extends PipelineNodeFigureContainer {

	public StopNodeFigure(StopNodeEditPart editPart) {
		super(editPart);
	}

	public IPipelineNodeFigure createPipelineNodeFigure() {
		return 
			new ShapedPipelineNodeFigure(StopNodeShapes.STOP_NODE_SHAPES);
	}
		
}
