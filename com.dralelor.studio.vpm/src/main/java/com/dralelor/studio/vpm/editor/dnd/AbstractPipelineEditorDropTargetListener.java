/*
 * Base for drop listeners bound to a PipelineEditor: drops are taken by the editor's graphical
 * viewer, and after each drop the editor is brought to the front of its workbench page.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.vpm.editor.PipelineEditor;

import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.swt.dnd.Transfer;

public abstract class AbstractPipelineEditorDropTargetListener extends AbstractTransferDropTargetListener {
	private PipelineEditor pipelineEditor;
	
	protected AbstractPipelineEditorDropTargetListener(PipelineEditor pipelineEditor, Transfer transfer) {
		super(pipelineEditor.getGraphicalViewer(), transfer);
		this.pipelineEditor = pipelineEditor;
	}
	
	public PipelineEditor getPipelineEditor() {
		return pipelineEditor;
	}

	/** 
	 * @see org.eclipse.gef.dnd.AbstractTransferDropTargetListener#handleDrop()
	 */
	@Override
	protected void handleDrop() {
		// The standard GEF drop runs first; the editor is activated only when it already has a
		// site.
		super.handleDrop();

		int dropOperation = getCurrentEvent().detail;
		// Bring the editor to the front after a drop
		if (getPipelineEditor().getSite() != null)
			getPipelineEditor().getSite().getPage().activate(getPipelineEditor());
	}

}
