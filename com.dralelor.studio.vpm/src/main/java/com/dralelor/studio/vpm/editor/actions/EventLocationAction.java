/*
 * Base for selection actions that work where the mouse is on the pipeline grid. It finds the
 * pipeline's edit part in the viewer registry, keyed by the pipeline model, and asks its grid
 * figure for the current mouse position in pixels or in grid cells.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.vpm.editor.PipelineEditor;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.GridFigure;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ui.actions.SelectionAction;

public abstract class EventLocationAction extends SelectionAction {

	public EventLocationAction(PipelineEditor workbenchPart) {
		super(workbenchPart);
	}

	protected PipelineEditor getPipelineEditor() {
		return (PipelineEditor) getWorkbenchPart();
	}

	protected Point getLocation() {
		return getGridFigure().getCurrentMouseLocation();
	}

	protected Point getGridLocation() {
		if (getGridFigure() != null) {
			return getGridFigure().getCurrentMouseGridPosition();
		}
		return null;
	}

	protected GridFigure getGridFigure() {
		PipelineEditor pe = getPipelineEditor();
		// Null when no edit part is registered for the pipeline, in which case getGridLocation
		// returns null.
		PipelineEditPart pipelinePart = (PipelineEditPart) pe.getGraphicalViewer().getEditPartRegistry().get(pe.getPipeline());
		return pipelinePart != null ? pipelinePart.getGridFigure() : null;
	}
}
