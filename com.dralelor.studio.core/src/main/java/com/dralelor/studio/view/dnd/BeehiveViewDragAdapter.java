/*
 * Supplies drag data from a structured viewer, taken from the shared Beehive clipboard. dragStart
 * switches the clipboard into drag mode and copies the viewer's selection into it, so the
 * clipboard getters then answer from cached lists; dragSetData hands out the entry matching the
 * requested transfer type, and dragFinished switches drag mode off again.
 */
package com.dralelor.studio.view.dnd;

import com.dralelor.studio.view.action.BeehiveElementTransfer;
import com.dralelor.studio.view.action.CopyTools;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.ui.part.ResourceTransfer;

public class BeehiveViewDragAdapter extends DragSourceAdapter {
	private StructuredViewer viewer;
	
	public BeehiveViewDragAdapter(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	private void prepareBeehiveClipboard(DragSourceEvent event) {
		BeehiveClipboard clipboard = BeehiveClipboard.getInstance();
		// Drag mode is already on here, so the getters called next read the caches rather than the
		// system clipboard.
		CopyTools.copy((IStructuredSelection)viewer.getSelection(), clipboard);
		Object dragData = getData(event);
		if(dragData != null){
			event.data = dragData;
		}
	}
	
	private Object getData(DragSourceEvent event){
		BeehiveClipboard clipboard = BeehiveClipboard.getInstance();
		Object[] dragData = null;
		// Transfer types are checked in a fixed order and the first match wins; an unsupported
		// type leaves dragData null.
		if(BeehiveElementTransfer.getInstance().isSupportedType(event.dataType)){
			dragData = clipboard.getBeehiveElements();
		} else if(ResourceTransfer.getInstance().isSupportedType(event.dataType)){
			dragData = clipboard.getResources();
		} else if(FileTransfer.getInstance().isSupportedType(event.dataType)){
			dragData = clipboard.getFileNames();
		} else if(TextTransfer.getInstance().isSupportedType(event.dataType)){
			return clipboard.getText(); 
		}
		// Empty arrays count as no data, so event.data keeps its previous value instead of getting
		// an empty payload.
		return dragData != null && dragData.length > 0 ? dragData : null;
	}
	
	public void dragSetData(DragSourceEvent event) {
		Object dragData = getData(event);
		if(dragData != null){
			event.data = dragData;
		}
	}
	
	/*
	 * @see org.eclipse.swt.dnd.DragSourceListener#dragStart(DragSourceEvent)
	 */
	public void dragStart(DragSourceEvent event) {
		// The flag is set before the copy so that any activation during it only fills the caches
		// and leaves the system clipboard alone.
		BeehiveClipboard.getInstance().setDNDOperation(true);
		prepareBeehiveClipboard(event);
		super.dragStart(event);
	}
	
	public void dragFinished(DragSourceEvent event) {
		// Switching drag mode off also discards any registered batches that were never activated.
		BeehiveClipboard.getInstance().setDNDOperation(false);
		super.dragFinished(event); 
	}
}
