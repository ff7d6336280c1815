/*
 * Writes a one-line description of each new selection to the status line. An empty or
 * non-structured selection gives nothing and several elements give a count. A single element gets
 * a Beehive-specific, resource-specific or generic adapter label.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.extensionpoint.BElement;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.internal.corext.util.Messages;
import org.eclipse.jdt.internal.ui.JavaUIMessages;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Updates the status line message whenever a selection change event happens.
 */
public class StatusBarUpdater implements ISelectionChangedListener {
	
	/** The global status bar */
	private final IStatusLineManager statusLineManager;
	
	public StatusBarUpdater(IStatusLineManager statusLineManager) {
		this.statusLineManager = statusLineManager;
	}
	
	/*
	 * @see ISelectionChangedListener#selectionChanged
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		String message= formatMessage(event.getSelection());
		statusLineManager.setMessage(message);
	}
	
	/**
	 * Formats the status line message for the given selection.
	 */
	protected String formatMessage(ISelection sel) {
		if (sel instanceof IStructuredSelection && !sel.isEmpty()) {
			IStructuredSelection selection= (IStructuredSelection) sel;
			
			int nElements= selection.size();
			if (nElements > 1) {
				// Fills the Java UI's elements-selected message with the count, e.g. 3 for a
				// three-element selection.
				return Messages.format(JavaUIMessages.StatusBarUpdater_num_elements_selected, String.valueOf(nElements));
			}
			else  {
				Object elem= selection.getFirstElement();
				if (elem instanceof BeehiveElement) {
					return formatBeehiveElementMessage((BeehiveElement) elem);
				} else if (elem instanceof IResource) {
					return formatResourceMessage((IResource) elem);
				}
				// Objects that are neither Beehive elements nor resources get whatever label
				// AdapterTool produces.
				return AdapterTool.getLabel(elem);
			}
		}
		
		return ""; //$NON-NLS-1$
	}
	
	protected String formatResourceMessage(IResource res) {
		IContainer parent= res.getParent();
		// For /proj/src/A.java this gives "A.java - proj/src"; a project, whose parent is the
		// workspace root, shows only its name.
		if (parent != null && parent.getType() != IResource.ROOT) {
			return new StringBuilder(res.getName()).append(" - ").append(parent.getFullPath().makeRelative().toString()).toString(); //$NON-NLS-1$
		}
		return res.getName();
	}

	/**
	 * Builds "Type: label - parent [cartridge]", with the type taken from the metadata name when
	 * there is one. The parent part is left out when the parent is the cartridge, and both parts
	 * when the element is the cartridge or has no parent.
	 */
	protected String formatBeehiveElementMessage(BeehiveElement element) {
    	Cartridge cartridge = element.getCartridge();
    	BeehiveElement parent = element.getParent();
    	StringBuffer sb=new StringBuffer();
    	BElement meta = element.getMetaData();
    	if (meta!=null) {
    		sb.append(meta.getName()).append(": ");
    	}
    	sb.append(AdapterTool.getLabel(element));
    	if (parent != null && element!=cartridge) {
    		if (parent!=cartridge) {
    			sb.append(" - ").append(AdapterTool.getLabel(parent));
    		}
    		if (cartridge!=null) {
    			sb.append(" [").append(AdapterTool.getLabel(cartridge)).append("]");
    		}
    	}
        return sb.toString();
	}
}
