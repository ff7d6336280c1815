/*
 * Wraps the HTML figure in a 5-pixel margin on every side so tooltip text keeps clear of its edge.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Border;
import org.eclipse.draw2d.MarginBorder;

/**
 * Displays a tooltip inside an HTML viewer.
 */
public class ToolTipFigure extends SimpleHTMLFigure {
	
	private static final Border TOOLTIP_LABEL_BORDER =
			new MarginBorder(5, 5, 5, 5);
	
	
	public ToolTipFigure() {
		super();		
		setBorder(TOOLTIP_LABEL_BORDER);		
	}

}
