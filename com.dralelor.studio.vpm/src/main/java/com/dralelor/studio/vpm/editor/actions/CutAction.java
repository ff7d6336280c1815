package com.dralelor.studio.vpm.editor.actions;

import com.dralelor.studio.view.action.CopyTools;
import com.dralelor.studio.view.dnd.BeehiveClipboard;
import com.dralelor.studio.vpm.editor.edit.IBeehiveElementEditPart;
import com.dralelor.studio.vpm.editor.edit.PipelineEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Creates an <code>Edit > Cut</code> menu item and a cut button for the
 * toolbar. Enabled if the first selection is an
 * {@link IBeehiveElementEditPart} other than the pipeline itself.
 */
public class CutAction extends SelectionAction {

	/**
	 * Clipboard property key under which a cut stores the command deleting its source elements.
	 */
	public static final String DELETE_COMMAND = "deleteCommand";

	/**
	 * The constructor
	 * 
	 * @param part
	 *            the part
	 */
	public CutAction(IWorkbenchPart part) {
		super(part);
		// load the icons
		ISharedImages wbImages = PlatformUI.getWorkbench().getSharedImages();
		setImageDescriptor(wbImages.getImageDescriptor("IMG_TOOL_CUT"));
		setDisabledImageDescriptor(wbImages.getImageDescriptor("IMG_TOOL_CUT_DISABLED"));
		setEnabled(false);
	}

	/**
	 * Enabled if first selection an {@link IBeehiveElementEditPart} other than
	 * the pipeline itself.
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
		setId(ActionFactory.CUT.getId());
		setText("&Cut");
		setAccelerator(SWT.CTRL + 'X');
	}

	/**
	 * Copies the selected object(s) and stores the command deleting them in
	 * the clipboard.
	 */
	@Override
	public void run() {
		
		// Every selected edit part is asked for its delete command. Parts returning null add
		// nothing, so the compound may be empty.
		GroupRequest delRequest = new GroupRequest("delete");
		CompoundCommand deleteCmd = new CompoundCommand("Delete");
				
		List<Object> selectionList = new ArrayList<>();
		for (Object selection : getSelectedObjects()) {
			if (selection instanceof EditPart) {
				selectionList.add(((EditPart) selection).getModel());
				Command cmd = ((EditPart) selection).getCommand(delRequest);
				if (cmd != null) {
					deleteCmd.add(cmd);
				}
			}
		}

		// The delete command is only stored, never executed here. The cut elements stay in the
		// model until something runs this command.
		BeehiveClipboard.getInstance().setProperty(DELETE_COMMAND, deleteCmd);

		CopyTools.copy(new StructuredSelection(selectionList), BeehiveClipboard.getInstance());
	}

}
