package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.view.action.CopyTools;
import com.dralelor.studio.view.dnd.BeehiveClipboard;
import com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Creates an <code>Edit > Copy</code> menu item and a copy button for the
 * toolbar.
 */
public class CopyAction extends SelectionAction {

	/**
	 * Creates a new CopyAction and associates it with the given IWorkbenchPart
	 * 
	 * @param part
	 *            the IWorkbenchPart this Action is associated with
	 */
	public CopyAction(IWorkbenchPart part) {
		super(part);
		//load the icons
		ISharedImages wbImages = PlatformUI.getWorkbench().getSharedImages();
		setHoverImageDescriptor(wbImages.getImageDescriptor("IMG_TOOL_COPY"));
		setImageDescriptor(wbImages.getImageDescriptor("IMG_TOOL_COPY"));
		setDisabledImageDescriptor(wbImages.getImageDescriptor("IMG_TOOL_COPY_DISABLED"));
		// Disabled until calculateEnabled runs for a selection.
		setEnabled(false);
    }

	/**
	 * Enabled if the first selected object is an
	 * {@link IBeehiveElementEditPart} other than the pipeline itself.
	 * 
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	@Override
	protected boolean calculateEnabled() {
		try {
			// Only the first selected object decides. An empty selection throws and counts as
			// disabled.
			Object elem = getSelectedObjects().get(0);
			if (elem instanceof IBeehiveElementEditPart && !(elem instanceof PipelineEditPart)) {
					return true;
			}
		} catch (IndexOutOfBoundsException iofboue) {
	       return false;
		}
		return false;
	}

	/**
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
	 */
	@Override
	protected void init() {
		setId(ActionFactory.COPY.getId());
		setText("&Copy");
		// SWT.CTRL + 'C' combines the modifier mask with the key character.
		setAccelerator(SWT.CTRL + 'C');
	}

	/**
	 * Performs the copy action on the selected object(s).
	 */
	@Override
	public void run() {
		// Models, not edit parts, go to the clipboard. Selections that are not edit parts are
		// skipped.
		List<Object> selectionList = new ArrayList<>();
		for (Object selection : getSelectedObjects()) {
			if (selection instanceof EditPart) {
		        Object model = ((EditPart) selection).getModel();
				selectionList.add(model);
			}
		}
		CopyTools.copy(new StructuredSelection(selectionList), BeehiveClipboard.getInstance());
	}

}
