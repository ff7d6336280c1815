/*
 * Figure whose label takes text and an image, with separate accessors for its content pane and
 * label area.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.swt.graphics.Image;

public interface ILabelFigure extends IFigure {
    public void setLabelContent(String text, Image img);

    public IFigure getContentPane();

    public IFigure getLabelArea();
}
