/*
 * Plain label for tooltips, nudged by a one-pixel margin at the top and left, with none at the
 * bottom or right.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;

public class ToolTipLabel extends Label {
	private static final Border TOOLTIP_LABEL_BORDER =
			new MarginBorder(1, 1, 0, 0);

	public ToolTipLabel () {
		super();
		setBorder(TOOLTIP_LABEL_BORDER);		
	}

}
