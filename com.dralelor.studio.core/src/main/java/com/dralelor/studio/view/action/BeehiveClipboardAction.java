package com.dralelor.studio.view.action;

import com.dralelor.studio.view.dnd.BeehiveClipboard;

import org.eclipse.ui.IWorkbenchSite;

/**
 * Base class for cut, copy, paste actions.
 * 
 */
public abstract class BeehiveClipboardAction extends SelectionDispatchAction {

    private BeehiveClipboard clipboard;
    
    /**
     * Creates a new instance.
     * 
     * @param site
     * @param clipboard - the clipboard to copy|paste to|from.
     */
    public BeehiveClipboardAction(IWorkbenchSite site, BeehiveClipboard clipboard) {
        super(site);
        // The reference is stored as given, and null is not checked.
        this.clipboard = clipboard;
    }
    
    /**
     * @return Returns the clipboard.
     */
    public BeehiveClipboard getClipboard() {
        return clipboard;
    }
}
