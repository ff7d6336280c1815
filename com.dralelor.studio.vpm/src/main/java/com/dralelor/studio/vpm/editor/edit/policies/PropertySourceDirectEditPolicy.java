/*
 * Turns a finished direct edit of a properties element into a SetMainPropertyCommand on the host's
 * model, carrying the cell editor's current value.
 */
package com.dralelor.studio.vpm.editor.edit.policies;

import com.dralelor.studio.vpm.editor.edit.commands.SetMainPropertyCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.DirectEditPolicy;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.jface.viewers.CellEditor;

/**
 * A {@link org.eclipse.gef.editpolicies.EditPolicy EditPolicy} for a direct edit of a Properties element.
 */
public class PropertySourceDirectEditPolicy extends DirectEditPolicy {

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#getDirectEditCommand(org.eclipse.gef.requests.DirectEditRequest)
	 */
	@Override
	protected Command getDirectEditCommand(DirectEditRequest request) {
		// Without a cell editor the result stays null, which GEF treats as no command, so the edit
		// changes nothing.
		Command cmd = null;
		CellEditor cellEditor = request.getCellEditor();
		if (cellEditor != null) {
			cmd = new SetMainPropertyCommand(getHost().getModel(), cellEditor.getValue());
		}
		return cmd;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.editpolicies.DirectEditPolicy#showCurrentEditValue(org.eclipse.gef.requests.DirectEditRequest)
	 */
	@Override
	protected void showCurrentEditValue(DirectEditRequest request) {
		// Revalidating marks the host figure for a fresh layout each time the edited value
		// changes.
		getHostFigure().revalidate();
	}

}
