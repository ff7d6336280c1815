/*
 * Draws a pipelet node as a container whose inner node figure takes the pipelet shape set, and
 * reports blue as the main color the container exposes to its anchors.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.PipeletNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.PipeletNodeShapes;

import org.eclipse.swt.graphics.Color;

public class PipeletNodeFigure extends PipelineNodeFigureContainer {

	public PipeletNodeFigure(PipeletNodeEditPart pipeletNodeEditPart) {
		super(pipeletNodeEditPart);
	}

	@Override
	public IPipelineNodeFigure createPipelineNodeFigure() {
		// Each call returns a new figure built from the shared pipelet shape set.
		return new ShapedPipelineNodeFigure(PipeletNodeShapes.PIPELET_NODE_SHAPES);
	}

	/**
	 * FigureColors.BLUE; anchor policies fill engaged anchors of this node with this colour.
	 */
	@Override
	public Color getMainColor() {
		return FigureColors.getColor(FigureColors.BLUE);
	}
}
