/*
 * Handles palette template drops by turning the dragged template into a creation factory for the
 * editor.
 */
package com.dralelor.studio.vpm.editor.dnd;

import com.dralelor.studio.core.pipelet.CartridgePipelet;
import com.dralelor.studio.vpm.editor.PipelineEditorEditPartFactory;
import com.dralelor.studio.vpm.editor.edit.policies.PipeletNodeCreationFactory;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.dnd.TemplateTransferDropTargetListener;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.dnd.DropTargetEvent;

public class PipelineEditorTemplateTransferDropTargetListener extends TemplateTransferDropTargetListener {
	public PipelineEditorTemplateTransferDropTargetListener(EditPartViewer viewer) {
		super(viewer);
	}
	
	@Override
	protected CreationFactory getFactory(Object template) {
		// A Class template gets a CreateTemplateFactory, a CartridgePipelet gets a
		// PipeletNodeCreationFactory, and any other template gets null, so no creation factory is
		// supplied for it.
		if (template instanceof Class)
			return new PipelineEditorEditPartFactory.CreateTemplateFactory((Class)template);
		else if (template instanceof CartridgePipelet)
			return new PipeletNodeCreationFactory((CartridgePipelet)template);
		else
			return null;
	}

	@Override
	public boolean isEnabled(DropTargetEvent event) {
		return super.isEnabled(event);
	}
}
