/*
 * Text flow that, when opaque, fills its bounds before painting the text and lays out paragraphs
 * with word wrap and truncation.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.text.FlowFigureLayout;
import org.eclipse.draw2d.text.ParagraphTextLayout;
import org.eclipse.draw2d.text.TextFlow;

class OpaqueTextFlow extends TextFlow {

	public OpaqueTextFlow(String text) {
		super(text);
	}

	protected void paintFigure(Graphics graphics) {
		if (isOpaque()) {
			graphics.fillRectangle(getBounds());
		}
		super.paintFigure(graphics);
	}

	protected FlowFigureLayout createDefaultFlowLayout() {
		return new ParagraphTextLayout(this, ParagraphTextLayout.WORD_WRAP_TRUNCATE);
	}
}
