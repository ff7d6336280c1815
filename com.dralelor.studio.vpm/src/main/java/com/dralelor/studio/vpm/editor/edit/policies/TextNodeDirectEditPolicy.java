/*
 * Turns a finished direct edit of a text node into an EditPipelineTextNodeCommand holding the new
 * text, and refreshes the host figure's layout while editing.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.vpm.editor.edit.TextNodeEditPart;
import com.dralelor.studio.vpm.editor.edit.commands.EditPipelineTextNodeCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;

/**
 * A {@link org.eclipse.gef.editpolicies.EditPolicy EditPolicy} for the direct editing of a text node.
 */
public class TextNodeDirectEditPolicy extends DirectEditPolicy {

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	@Override
	protected Command getDirectEditCommand(DirectEditRequest request) {
		CartridgePipelineTextNode textNode = ((TextNodeEditPart)getHost()).getTextNode();
		// This expects a TextNodeEditPart host and a request whose cell editor exists and returns
		// a String or null. Otherwise a cast or the call throws.
		return new EditPipelineTextNodeCommand(textNode, (String)request.getCellEditor().getValue());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	@Override
	protected void showCurrentEditValue(DirectEditRequest request) {
		// Revalidating marks the host figure for a fresh layout so it follows the text as it is
		// typed.
		getHostFigure().revalidate();
	}
}
