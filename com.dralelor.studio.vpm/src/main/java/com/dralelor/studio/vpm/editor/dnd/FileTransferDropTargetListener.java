/*
 * Accepts dragged files through SWT FileTransfer and represents each drop as a FileDropRequest
 * filled in by the generic base.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.vpm.editor.edit.requests.FileDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.swt.dnd.FileTransfer;

public class FileTransferDropTargetListener extends GenericTransferDropTargetListener {

	public FileTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, FileTransfer.getInstance());
	}

	protected Request createTargetRequest() {
		return new FileDropRequest();
	}
}
