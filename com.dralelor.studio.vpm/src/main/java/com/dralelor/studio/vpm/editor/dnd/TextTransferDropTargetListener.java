/*
 * Accepts dragged plain text through SWT TextTransfer and represents each drop as a
 * TextDropRequest filled in by the generic base.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.vpm.editor.edit.requests.TextDropRequest;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.swt.dnd.TextTransfer;

public class TextTransferDropTargetListener extends GenericTransferDropTargetListener {
	public TextTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer, TextTransfer.getInstance());
	}
	
	@Override
	protected Request createTargetRequest() {
		return new TextDropRequest();
	}
}
