/*
 * Builds a transparent figure that stacks a left-aligned label above a content pane, both laid out
 * by ToolbarLayout. The constructor calls init, then createLabelArea and createContentPane.
 * Subclasses can override these protected hooks to restyle or wrap the parts, and the add order
 * puts the label first. The label doubles as the direct-edit target: its text bounds, translated
 * to the parent, give the edit area.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.directedit.IDirectEditBounds;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public class InfoElementFigure extends Figure implements ILabelFigure, IDirectEditBounds
{
    private Label label;
    private IFigure contentPane;

    public InfoElementFigure(boolean vertical)
    {
        // init runs before the children exist, so an override of it sees label and contentPane
        // still null.
        init();
        label = createLabelArea(true);
        contentPane = createContentPane(true);

        setForegroundColor(FigureColors.getColor(FigureColors.GRAY));
        // In the vertical form, the content pane's children are indented 16 pixels from the left
        // under the label.
        final int indent = 16;
        if (vertical)
        {
            contentPane.setBorder(new MarginBorder(0, indent, 0, 0));
        }
    }

    protected void init()
    {
        setLayoutManager(getRowLayout());
        setOpaque(false);
    }

    /**
     * With register false the label is built and returned but not added, so the caller decides
     * where it goes.
     */
    protected Label createLabelArea(boolean register)
    {
        Label label = new Label();
        label.setLabelAlignment(PositionConstants.LEFT);
        label.setOpaque(false);
        if (register)
        {
            this.add(label);
        }
        return label;
    }

    /**
     * Like createLabelArea, register false leaves adding the pane to the caller, which lets a
     * subclass wrap it first.
     */
    protected IFigure createContentPane(boolean register)
    {
        IFigure contentPane = new Figure();
        contentPane.setLayoutManager(getRowLayout());
        contentPane.setOpaque(false);
        if (register)
        {
            this.add(contentPane);
        }
        return contentPane;
    }

    /**
     * Local coordinates make child bounds relative to this figure, which is why
     * getDirectEditBounds must translate to the parent.
     */
    protected boolean useLocalCoordinates()
    {
        return true;
    }

    /**
     * A fresh layout is returned on each call, so this figure and its content pane never share one
     * layout instance.
     */
    protected LayoutManager getRowLayout()
    {
        return new ToolbarLayout();
    }

    @Override
    public void setLabelContent(String text, Image icon)
    {
        label.setText(text);
        label.setIcon(icon);
    }

    @Override
    public IFigure getContentPane()
    {
        return contentPane;
    }

    public Label getLabel()
    {
        return label;
    }

    @Override
    public IFigure getLabelArea()
    {
        return label;
    }

    @Override
    public Rectangle getDirectEditBounds()
    {
        // Copying keeps translateToParent from shifting the label's own text bounds. The result is
        // in the parent's coordinates.
        Rectangle bounds = label.getTextBounds().getCopy();
        translateToParent(bounds);
        return bounds;
    }
}
