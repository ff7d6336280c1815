/*
 * Handles drops onto the Beehive view by pasting the shared clipboard's contents onto the element
 * under the cursor. dragEnter records the view's selection, validateDrop uses it together with the
 * target and transfer type to decide whether a drop is allowed, dragOver turns every allowed
 * operation into a copy, and performDrop delegates to PasteTools with the current target.
 */
package com.dralelor.studio.view.dnd;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.BeehiveView;
import com.dralelor.studio.view.action.BeehiveElementTransfer;
import com.dralelor.studio.view.action.PasteTools;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.part.ResourceTransfer;

public class BeehiveViewDropAdapter extends ViewerDropAdapter {

	private BeehiveClipboard clipboard;
	/**
	 * View selection captured at dragEnter; a null or empty value makes validateDrop reject drops
	 * on elements.
	 */
	protected IStructuredSelection selection;
	private BeehiveView beehiveView;
	
	public BeehiveViewDropAdapter(BeehiveView beehiveView) {
		super(beehiveView.getViewer());
		this.beehiveView = beehiveView;
		clipboard = BeehiveClipboard.getInstance();
	}
	
	public boolean performDrop(BeehiveElement[] dropData){
		// The dropped array itself is not read: the paste takes its data from the shared
		// clipboard, with the current target wrapped as the paste location.
		StructuredSelection sel = new StructuredSelection(getCurrentTarget());
	 	return PasteTools.doPaste(sel, beehiveView.getSite(),
				clipboard);
	} 
	
 	@Override
	public boolean performDrop(Object data) {
 		
 		// Only BeehiveElement arrays are pasted; resources, file names or text that reach here
 		// return false.
 		if(data instanceof BeehiveElement[]){
			return performDrop((BeehiveElement[])data);
		}
		return false;
	}
 	
	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		if(target instanceof BeehiveElement){
			BeehiveElement be = (BeehiveElement)target;
			// Elements that belong to no project are never valid drop targets.
			if(null == be.getBeehiveProject()){
				return false;
			}
			if(BeehiveElementTransfer.getInstance().isSupportedType(transferType)){
				if(selection != null && !selection.isEmpty()){
					return PasteTools.canPaste(new StructuredSelection(target), clipboard);
				}
			}
			return false;
		} else {
			// Outside a drag this reads the system clipboard on the UI thread; a target that is
			// not an element needs at least one resource there plus a resource, file or text
			// transfer type.
			if(clipboard.getResources().length == 0){
				return false;
			}
			if(!ResourceTransfer.getInstance().isSupportedType(transferType)
					&& !FileTransfer.getInstance().isSupportedType(transferType)
					&& !TextTransfer.getInstance().isSupportedType(transferType))
				return false;
		}
		return true;
	}
	
	@Override
	public void dragEnter(DropTargetEvent event) {
		selection = beehiveView.getSelection();
		super.dragEnter(event);
	}
	
	@Override
	public void dragOver(DropTargetEvent event) {
		// Any operation other than none becomes a copy, so drops never move or link the dragged
		// items.
		if (event.detail != DND.DROP_NONE)
			event.detail = DND.DROP_COPY;
		super.dragOver(event);
	}
}
