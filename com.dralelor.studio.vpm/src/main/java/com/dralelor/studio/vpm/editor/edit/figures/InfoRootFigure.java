/*
 * Acts as a transparent vertical container whose label and content pane are added only when
 * needed. setLabelContent adds the label at index 0 for non-empty text and removes it for null or
 * empty text, so any label stays above the content pane. The content pane is created on first
 * request. It paints a one-pixel image of its background color with partial alpha, stretched over
 * its bounds, to get a translucent fill.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.directedit.IDirectEditBounds;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class InfoRootFigure extends Figure implements ILabelFigure, IDirectEditBounds
{

    private Label label;
    private IFigure contentPane;

    public InfoRootFigure()
    {
        this.setLayoutManager(new ToolbarLayout());
        this.setOpaque(false);
    }

    @Override
    public void setLabelContent(String text, Image icon)
    {
        if (text != null && text.length() > 0)
        {
            if (label == null)
            {
                label = new Label();
                label.setLabelAlignment(PositionConstants.LEFT);
                // Index 0 keeps the label above a content pane that may already have been added.
                this.add(label, 0);
            }
            label.setText(text);
            label.setIcon(icon);
        }
        else
        {
            // Null or empty text removes the label rather than showing an empty one. getLabelArea
            // and getDirectEditBounds then fall back to this figure.
            if (label != null)
            {
                remove(label);
                label = null;
            }
        }
    }

    @Override
    public IFigure getLabelArea()
    {
        // Without a label, the whole figure serves as the label area.
        return label != null ? label : this;
    }

    @Override
    public IFigure getContentPane()
    {
        // Built once and then reused, so a root that is never asked for content has no content
        // pane child.
        if (contentPane == null)
        {
            contentPane = new Figure()
            {
                private static final int TRANSPARENCY = 120;

                @Override
                protected void paintFigure(Graphics graphics)
                {
                    // A new image is made and disposed on every paint. An alpha of 120 out of 255
                    // gives about 47 percent opacity.
                    Image image = createTransparentImage(this.getBackgroundColor(), TRANSPARENCY);
                    // The 1x1 source rectangle is scaled to the figure's full bounds, spreading
                    // the single translucent pixel over the whole area.
                    graphics.drawImage(image, new Rectangle(0, 0, 1, 1), this.getBounds());
                    image.dispose();
                    super.paintFigure(graphics);
                }
            };
            contentPane.setBackgroundColor(FigureColors.getColor(FigureColors.ORANGE_LIGHT));

            contentPane.setLayoutManager(new ToolbarLayout());
            this.add(contentPane);
        }
        return contentPane;
    }

    protected Image createTransparentImage(Color color, int transparency)
    {
        Display disp = Display.getCurrent();
        // The masks put red in the low byte, green in the middle byte and blue in the high byte of
        // a 24-bit pixel. getPixel packs the color's RGB into that layout.
        PaletteData palette = new PaletteData(0x000000FF, 0x0000FF00, 0x00FF0000);
        int pixel = palette.getPixel(color.getRGB());
        ImageData imageData = new ImageData(1, 1, 24, palette);
        imageData.setPixel(0, 0, pixel);
        imageData.setAlpha(0, 0, transparency);
        return new Image(disp, imageData);
    }

    @Override
    public Rectangle getDirectEditBounds()
    {
        // With a label, its text area is the edit target; otherwise the figure's whole bounds are
        // used.
        return label != null ? label.getTextBounds() : this.getBounds();
    }
}
