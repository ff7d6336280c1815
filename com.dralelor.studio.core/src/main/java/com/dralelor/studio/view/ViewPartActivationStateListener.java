/*
 * Turns the part events a SavePartListener receives into paired activated and deactivated
 * callbacks for one watched part. Each handler calls the superclass first, then compares the
 * event's part by identity; the flag keeps repeated activations from calling activated() twice,
 * and a hide or close calls deactivated() only after an activation.
 */
package com.dralelor.studio.view;

import org.eclipse.ui.IWorkbenchPart;

public class ViewPartActivationStateListener extends SavePartListener {

    private boolean activated = false;
    private IWorkbenchPart workbenchPart;
    
    public ViewPartActivationStateListener(IWorkbenchPart workbenchPart) {
        this.workbenchPart = workbenchPart;
    }

    protected void handlePartActivated(IWorkbenchPart part) {
        super.handlePartActivated(part);
        if (workbenchPart == part) {
            if (! activated) {
                activated();
            }
            activated = true;
        }
    }
    
    /** 
     * Closing the watched part counts as a deactivation.
     */
    protected void handlePartClosed(IWorkbenchPart part) {
        super.handlePartClosed(part);
        if (workbenchPart == part) {
            if (activated) {
                deactivated();
            }
            activated = false;
        }
    }
    
    protected void handlePartHidden(IWorkbenchPart part) {
        super.handlePartHidden(part);
        if (workbenchPart == part) {
            if (activated) {
                deactivated();
            }
            activated = false;
        }
    }

    /**
     * Empty hook, called once per activation; the matching deactivated() follows on hide or close.
     */
    protected void activated() {
    }
    
    protected void deactivated() {
    }
}
