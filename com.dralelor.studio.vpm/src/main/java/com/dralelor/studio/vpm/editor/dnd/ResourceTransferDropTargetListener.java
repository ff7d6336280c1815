/*
 * Accepts dragged workspace resources through ResourceTransfer and represents each drop as a
 * ResourceDropRequest filled in by the generic base.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.vpm.editor.edit.requests.ResourceDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.ui.part.ResourceTransfer;

public class ResourceTransferDropTargetListener extends GenericTransferDropTargetListener {
	
	public ResourceTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, ResourceTransfer.getInstance());
	}

	@Override
	protected Request createTargetRequest() {
		return new ResourceDropRequest();
	}

}
