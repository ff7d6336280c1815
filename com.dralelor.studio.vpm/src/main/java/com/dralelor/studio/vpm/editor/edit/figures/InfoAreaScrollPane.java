/*
 * Wraps a content figure in a transparent scroll pane whose scroll bars appear only when needed
 * and are placed by an overlay layout. The content is stretched to the viewport width, and both
 * scroll bars are InfoAreaScrollBar instances.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.vpm.editor.edit.layout.OverlayScrollPaneLayout;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollBar;
import org.eclipse.draw2d.ScrollPane;

public class InfoAreaScrollPane extends ScrollPane
{
    public InfoAreaScrollPane(IFigure content)
    {
        setLayoutManager(new OverlayScrollPaneLayout());
        getViewport().setContentsTracksWidth(true);
        setScrollBarVisibility(AUTOMATIC);
        setVerticalScrollBar(new InfoAreaScrollBar());
        // The vertical bar is created the same way, but the horizontal one needs
        // setHorizontal(true) before it is installed.
        ScrollBar hbar = new InfoAreaScrollBar();
        hbar.setHorizontal(true);
        setHorizontalScrollBar(hbar);
        setContents(content);
    }

    @Override
    public boolean isOpaque()
    {
        return false;
    }
}
