/*
 * Page node container whose node figure is a ShapedPipelineNodeFigure built from the page-node
 * shape set.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.PageNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.figures.shapes.PageNodeShapes;

public class PageNodeFigure extends PipelineNodeFigureContainer {

	public PageNodeFigure(PageNodeEditPart pageNodeEditPart) {
		super(pageNodeEditPart);
	}

	@Override
	public IPipelineNodeFigure createPipelineNodeFigure() {
		return new ShapedPipelineNodeFigure(PageNodeShapes.PAGE_NODE_SHAPES);
	}
}
