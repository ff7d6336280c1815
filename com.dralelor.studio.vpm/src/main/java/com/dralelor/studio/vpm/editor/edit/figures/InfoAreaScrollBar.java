package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.ScrollBar;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Slim scroll bar for info areas. The {@link InfoAreaScrollPane} lays it over its contents, so it
 * is kept thin to cover as little of them as possible.
 */
public class InfoAreaScrollBar extends ScrollBar
{
    /**
     * Thickness across the bar in pixels.
     */
    private static final int THICKNESS = 10;

    public InfoAreaScrollBar()
    {
        super();
    }

    /**
     * The length along the bar is the default; only the thickness is reduced.
     */
    @Override
    public Dimension getPreferredSize(int wHint, int hHint)
    {
        Dimension size = super.getPreferredSize(wHint, hHint).getCopy();
        if (isHorizontal())
        {
            size.height = THICKNESS;
        }
        else
        {
            size.width = THICKNESS;
        }
        return size;
    }
}
