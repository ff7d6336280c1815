/*
 * Inner node figure that knows its edit part and receives its container through
 * setFigureContainer.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.IFigure;

public interface IPipelineNodeFigure extends IFigure, IFigureOfEditpart {
    public void setFigureContainer(IPipelineNodeFigureContainer container);
}
