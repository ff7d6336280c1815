/*
 * Opens the elements referenced by one selected pipeline node in an editor. calculateEnabled
 * accepts a single PipelineNodeEditPart whose node either implements
 * IReferencesBeehiveElementInContext or has a non-empty reference array. run repeats the
 * single-node check and passes the node to EditorUtility together with an optional search context.
 */
package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.core.common.IReferencesBeehiveElementInContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineNode;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.vpm.editor.edit.PipelineNodeEditPart;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action which opens referenced items.
 */
public class OpenReferencedAction extends SelectionAction {
	/**
	 * The action ID (value <code>com.dralelor.studio.open.referenced.element</code>).
	 */
	public static final String ID_OPEN_REFERENCED_ELEMENTS = "com.dralelor.studio.open.referenced.element";
	
	/**
	 * Create a new OpenReferencedAction with the given selection parts
	 * @param part
	 */
	public OpenReferencedAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * Enables this action only if a single pipeline node with references
	 * is selected.
	 */
	protected boolean calculateEnabled() {
		if (1 == getSelectedObjects().size() && (getSelectedObjects().get(0) instanceof PipelineNodeEditPart)) {
			PipelineNodeEditPart ep = (PipelineNodeEditPart)getSelectedObjects().get(0);			
			// check if this pipeline node has referenced beehive elements
			Object[] refs = ep.getPipelineNode().getReferencedBeehiveElements();
			// A node implementing IReferencesBeehiveElementInContext stays enabled even with null
			// or empty refs; for example, a node with refs == null is enabled only if it
			// implements that interface.
			if(!(ep.getPipelineNode() instanceof IReferencesBeehiveElementInContext) && 
				(refs==null || refs.length <= 0)) {
				return false;	
			}			
			return true;
		}
		return false;
	}


	public void run() {
		// Any selection other than one pipeline node makes run do nothing.
		if (1 == getSelectedObjects().size() && (getSelectedObjects().get(0) instanceof PipelineNodeEditPart)) {
			PipelineNodeEditPart ep = (PipelineNodeEditPart)getSelectedObjects().get(0);		
			CartridgePipelineNode node = ep.getPipelineNode();
			BeehiveElementSearchContext selectOnlyContext = BeehiveElementSearchEngine.getInstance().getMainSearchContext();
			// The main search context is passed on only when it contains the node's cartridge;
			// otherwise null is passed.
			if(selectOnlyContext != null && !selectOnlyContext.contains(node.getCartridge())) {
				selectOnlyContext = null;
			}
			EditorUtility.openReferencedInEditor(node, selectOnlyContext);
		}
	}

	/**
	 * Initializes the Action
	 */
	protected void init() {
		super.init();
		setText("Open Referenced Element");
		setDescription("Opens referenced items or selects them in the cartridge explorer.");
		setToolTipText("Opens referenced items or selects them in the cartridge explorer.");
		setId(ID_OPEN_REFERENCED_ELEMENTS);
		// Starts disabled until a selection is evaluated.
		setEnabled(false);
	}
	
	
}
