/*
 * Lays out a draw2d ScrollPane so that its viewport fills the whole client area, with any visible
 * scroll bars drawn over the viewport's right and bottom edges instead of shrinking it. Bar
 * visibility follows the pane's visibility styles and whether the viewport's preferred size
 * exceeds the area. The pane's preferred size is the viewport's preferred size plus the pane's
 * insets.
 */
package com.dralelor.studio.vpm.editor.edit.layout;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ScrollBar;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.ScrollPaneLayout;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

public class OverlayScrollPaneLayout extends ScrollPaneLayout {

	protected Dimension calculatePreferredSize(IFigure container, int wHint,
			int hHint) {
		ScrollPane p = (ScrollPane) container;
		Insets insets = p.getInsets();

		int w = insets.getWidth();
		int h = insets.getHeight();

		// The hints are reduced by the border insets before the viewport is asked, and the insets
		// are added back, so a 10-pixel border all round turns a 200x100 viewport preference into
		// 220x120.
		Dimension result = p.getViewport().getPreferredSize(wHint - w,
				hHint - h)
				.getExpanded(w, h);

		return result;
	}

	public void layout(IFigure parent) {
		ScrollPane scrollPane = (ScrollPane) parent;
		Rectangle area = parent.getClientArea();

		ScrollBar hBar = scrollPane.getHorizontalScrollBar();
		ScrollBar vBar = scrollPane.getVerticalScrollBar();
		Viewport viewport = scrollPane.getViewport();

		Insets insets = new Insets();
		insets.bottom = hBar.getPreferredSize(area.width, area.height).height;
		insets.right = vBar.getPreferredSize(area.width, area.height).width;

		int hStyle = scrollPane.getHorizontalScrollBarVisibility();
		int vStyle = scrollPane.getVerticalScrollBarVisibility();

		Dimension viewpSize = area.getSize();

		Dimension prefViewpportSize = viewport.getPreferredSize(viewpSize.width, viewpSize.height)
				.getCopy();

		// When both bars are allowed and the preferred size is at least the area on both axes and
		// larger on one, both bars are forced on: for a 100x100 area and a 100x120 preference only
		// the vertical bar would be required, and this adds the horizontal one.
		boolean switchHBar = false;
		if (hStyle != ScrollPane.NEVER && vStyle != ScrollPane.NEVER) {
			switchHBar = prefViewpportSize.contains(viewpSize)
					&& !viewpSize.contains(prefViewpportSize);
		}
		
		boolean vBarRequired = switchHBar || prefViewpportSize.height > viewpSize.height;
		boolean hBarRequired = switchHBar || prefViewpportSize.width > viewpSize.width; 

		boolean hBarVisible = (hStyle != ScrollPane.NEVER)
				&& ((hBarRequired) || (hStyle == ScrollPane.ALWAYS));
		boolean vBarVisible = (vStyle != ScrollPane.NEVER)
				&& ((vBarRequired) || (vStyle == ScrollPane.ALWAYS));

		if (!vBarVisible) {
			insets.right = 0;
		}
		if (!hBarVisible) {
			insets.bottom = 0;
		}

		Rectangle rect = area;

		if (vBarVisible) {
			vBar.setBounds(new Rectangle(rect.right() - insets.right, rect.y,
					insets.right, rect.height));
		}
		if (hBarVisible) {
			hBar.setBounds(new Rectangle(rect.x, rect.bottom() - insets.bottom,
					rect.width, insets.bottom));
		}

		vBar.setVisible(vBarVisible);
		hBar.setVisible(hBarVisible);

		// The viewport keeps the full area and the bars placed above overlap its edges, so content
		// is not shifted by them.
		viewport.setBounds(rect);
	}
}
