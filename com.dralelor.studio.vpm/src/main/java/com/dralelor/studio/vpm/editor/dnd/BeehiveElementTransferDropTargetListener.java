/*
 * Accepts drags carrying BeehiveElementTransfer data and represents each one as a
 * BeehiveElementDropRequest, which the generic base fills with the dropped data and location.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.view.action.BeehiveElementTransfer;
import com.dralelor.studio.vpm.editor.edit.requests.BeehiveElementDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;

public class BeehiveElementTransferDropTargetListener extends GenericTransferDropTargetListener {
	public BeehiveElementTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, BeehiveElementTransfer.getInstance());
	}
	
	@Override
	protected Request createTargetRequest() {
		return new BeehiveElementDropRequest();
	}
}
