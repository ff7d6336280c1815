/*
 * Sets the cursor and fill of a connection anchor figure from the transitions its node currently
 * has. A source anchor always gets the plug cursor and is filled when the node has an
 * out-transition with the anchor's name. A target anchor gets a cross cursor and is filled when a
 * matching in-transition exists, otherwise it gets no cursor.
 */
package com.dralelor.studio.vpm.editor.edit.figures;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;

import org.eclipse.draw2d.Cursors;
import org.eclipse.gef.SharedCursors;

final class MultipleOutputNodeConnectionAnchorPolicy
		implements IPipelineConnectionAnchorFigure.IConnectionAnchorPolicy {

	public void format(IPipelineConnectionAnchorFigure figure) {
		IPipelineNodeConnectionAnchor anchor = figure.getPipelineNodeConnectionAnchor();
		CartridgePipelineNode pipelineNode = figure.getPipelineNodeFigureContainer().getPipelineNode();

		boolean anchorEngaged = false;
		if (anchor.getConnectionDescription().isSource()) {
			// Unlike DefaultPolicy, the cursor stays the plug even once an out-transition exists.
			figure.setCursor(SharedCursors.CURSOR_PLUG);
			anchorEngaged = pipelineNode
					.getOutTransition(anchor.getConnectionDescription().getName()) != null;
		} else {
			boolean edgeSet = pipelineNode
					.getInTransition(anchor.getConnectionDescription().getName()) != null;
			if (edgeSet) {
				figure.setCursor(Cursors.CROSS);
				anchorEngaged = true;
			} else {
				figure.setCursor(null);
			}
		}

		// The cast requires a PipelineNodeConnectionAnchorFigure.
		PipelineNodeConnectionAnchorFigure anchorFigure = (PipelineNodeConnectionAnchorFigure) figure;
		anchorFigure.representation.setFill(anchorEngaged);
		anchorFigure.representation
				.setBackgroundColor(((PipelineNodeConnectionAnchorFigure) figure)
						.getPipelineNodeFigureContainer().getMainColor());
	}
}
