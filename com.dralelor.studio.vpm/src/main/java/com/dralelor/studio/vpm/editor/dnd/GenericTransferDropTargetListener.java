/*
 * Abstract base for transfer-specific drop listeners whose target requests are NativeDropRequest
 * subclasses. Each subclass supplies a Transfer and a matching request, and this class copies the
 * event data and drop location into that request. Drops are always offered as copies, except over
 * a read-only BeehiveElement, which refuses them.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.vpm.editor.edit.requests.NativeDropRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;

public abstract class GenericTransferDropTargetListener extends AbstractTransferDropTargetListener {

	public GenericTransferDropTargetListener(EditPartViewer viewer, Transfer xfer) {
		super(viewer, xfer);
	}

	/**
	 * The cast fails if a subclass's createTargetRequest returns anything other than a
	 * NativeDropRequest.
	 */
	protected NativeDropRequest getNativeDropRequest() {
		return (NativeDropRequest)getTargetRequest();
	}
	
	protected void updateTargetRequest() {
		// Refreshed on each target-request update, so the request always holds the latest data and
		// pointer location.
		getNativeDropRequest().setData(getCurrentEvent().data);
		getNativeDropRequest().setDropLocation(getDropLocation());
	}
	
	@Override
	protected void handleDragOperationChanged() {
		// Forces copy whatever modifier keys the user holds, so no move operation is offered.
		getCurrentEvent().detail = DND.DROP_COPY;
		super.handleDragOperationChanged();
	}
	
	@Override
	protected void handleDragOver() {
		boolean enabled = true;
		
		// Read-only targets do not accept drops
		EditPart ep = getTargetEditPart();
		// With no target edit part the drop stays enabled; only a model that is a BeehiveElement
		// and read-only disables it.
		if (null != ep) {
			Object obj = ep.getModel();
			if (obj instanceof BeehiveElement && ((BeehiveElement) obj).isReadOnly()){enabled = false;}
		}
		
		if (enabled) {
			getCurrentEvent().detail = DND.DROP_COPY;
			getCurrentEvent().feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		} else {
			getCurrentEvent().detail = DND.DROP_NONE;
			getCurrentEvent().feedback = DND.FEEDBACK_NONE;
		}
		super.handleDragOver();
	}

}
