package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Line border drawn only on some sides of the rectangle. The sides are a bitwise OR of
 * {@link PositionConstants#TOP}, {@link PositionConstants#BOTTOM}, {@link PositionConstants#LEFT}
 * and {@link PositionConstants#RIGHT}; for example BOTTOM underlines the figure.
 */
public class RectangeLineBorder extends LineBorder
{
    private final int sides;

    public RectangeLineBorder(Color color, int width, int sides)
    {
        super(color, width);
        this.sides = sides;
    }

    /**
     * Only the drawn sides take room.
     */
    @Override
    public Insets getInsets(IFigure figure)
    {
        int width = getWidth();
        return new Insets(isSide(PositionConstants.TOP) ? width : 0, isSide(PositionConstants.LEFT) ? width : 0,
            isSide(PositionConstants.BOTTOM) ? width : 0, isSide(PositionConstants.RIGHT) ? width : 0);
    }

    private boolean isSide(int side)
    {
        return (sides & side) != 0;
    }

    @Override
    public void paint(IFigure figure, Graphics graphics, Insets insets)
    {
        Rectangle rect = getPaintRectangle(figure, insets).getCopy();
        // A line of width w is centred on its path, so the path lies w/2 inside the edge.
        int half = getWidth() / 2;
        int left = rect.x + half;
        int top = rect.y + half;
        int right = rect.right() - 1 - (getWidth() - 1 - half);
        int bottom = rect.bottom() - 1 - (getWidth() - 1 - half);

        graphics.setLineWidth(getWidth());
        if (getColor() != null)
        {
            graphics.setForegroundColor(getColor());
        }
        if (isSide(PositionConstants.TOP))
        {
            graphics.drawLine(rect.x, top, rect.right() - 1, top);
        }
        if (isSide(PositionConstants.BOTTOM))
        {
            graphics.drawLine(rect.x, bottom, rect.right() - 1, bottom);
        }
        if (isSide(PositionConstants.LEFT))
        {
            graphics.drawLine(left, rect.y, left, rect.bottom() - 1);
        }
        if (isSide(PositionConstants.RIGHT))
        {
            graphics.drawLine(right, rect.y, right, rect.bottom() - 1);
        }
    }
}
