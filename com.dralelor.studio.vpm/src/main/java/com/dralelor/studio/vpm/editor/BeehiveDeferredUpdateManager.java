/*
 * A draw2d deferred update manager that can be silenced: while silent, queueWork drops every
 * request, and switching silence off queues one update, posted to the default display through
 * asyncExec when called off the UI thread. Failures in updating or validating figures are logged
 * through VPMPlugin.log instead of being thrown.
 */
package com.dralelor.studio.vpm.editor;

import com.dralelor.studio.vpm.VPMPlugin;

import org.eclipse.draw2d.DeferredUpdateManager;
import org.eclipse.draw2d.GraphicsSource;
import org.eclipse.swt.widgets.Display;

public class BeehiveDeferredUpdateManager extends DeferredUpdateManager {
    private boolean isSilent = false;
    
    public BeehiveDeferredUpdateManager(GraphicsSource source) {
        super(source);
    }
    
    public BeehiveDeferredUpdateManager() {
        super();
    }
    
    @Override
    protected void queueWork() {
        // Display.getCurrent() is null on non-UI threads, so requests from such threads are
        // dropped here; only setSilent(false) reposts them to the display.
        if (!isSilent() && Display.getCurrent() != null) {
            super.queueWork();
        }
    }

    public void setSilent(boolean isSilent) {
        this.isSilent = isSilent;
        if (!this.isSilent) {
            // while silent, updates may have been skipped, so queue an update now
            if (Display.getCurrent() == null) {
                // A disposed display cannot run the posted Runnable, so nothing is queued once the
                // display is gone.
                if (!Display.getDefault().isDisposed()) {
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            queueWork();
                        }
                    });
                }
            }
            else {
                if (!Display.getCurrent().isDisposed()) {
                    queueWork();
                }
            }
        }
    }
    
    
    
    public boolean isSilent() {
        return isSilent;
    }
    
    @Override
    public synchronized void performUpdate() {
        try {
            // Any Throwable from painting is logged and swallowed, so it never propagates to the
            // caller of performUpdate.
            super.performUpdate();
        }
        catch(Throwable t) {
            VPMPlugin.log(t);
        }
    }
    
    protected void validateFigures() {
        try {
            super.validateFigures();
        }
        catch(Throwable t) {
            VPMPlugin.log(t);
        }
    }
}
