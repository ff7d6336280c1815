/*
 * Accepts dragged workbench markers through MarkerTransfer and represents each drop as a
 * MarkerDropRequest; whether a drop is enabled is decided by the superclass.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.vpm.editor.edit.requests.MarkerDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.part.MarkerTransfer;

public class MarkerTransferDropTargetListener extends GenericTransferDropTargetListener {
	public MarkerTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, MarkerTransfer.getInstance());
	}
	
	@Override
	protected Request createTargetRequest() {
		// The generic base fills this request with the marker data and drop location.
		return new MarkerDropRequest();
	}

	@Override
	public boolean isEnabled(DropTargetEvent event) {
		
		boolean enabled = super.isEnabled(event);
		if (!enabled) {
			System.out.println(super.isEnabled(event));
		}
		
		return enabled;
	}
}
