/*
 * Makes a blue, non-indented info element whose label gets a light gray line border and whose
 * content pane sits inside an InfoAreaScrollPane. Registration adds the scroll pane, but callers
 * receive the inner content.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;

public class InfoElementRootFigure extends InfoElementFigure
{

    public InfoElementRootFigure()
    {
        super(false);

        setForegroundColor(FigureColors.getColor(FigureColors.BLUE));
    }

    @Override
    protected void init()
    {
        super.init();
    }

    @Override
    protected Label createLabelArea(boolean register)
    {
        Label label = super.createLabelArea(register);
        Border border = new RectangeLineBorder(FigureColors.getColor(FigureColors.LIGHT_GRAY), 1, 32);
        label.setBorder(border);
        return label;
    }

    @Override
    protected IFigure createContentPane(boolean register)
    {
        // The content is created unregistered, so only the scroll pane, not the bare pane, becomes
        // a child of this figure.
        IFigure content = super.createContentPane(false);
        InfoAreaScrollPane pane = new InfoAreaScrollPane(content);
        if (register)
        {
            add(pane);
        }
        // The inner content is returned, not the scroll pane, so figures added through
        // getContentPane land inside the scrollable area.
        return content;
    }

    @Override
    public IFigure getLabelArea()
    {
        return getLabel();
    }

    @Override
    public Dimension getMinimumSize(int wHint, int hHint)
    {
        return super.getMinimumSize(wHint, hHint);
    }
}
