package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;
import com.dralelor.studio.util.ExceptionHandler;
import com.dralelor.studio.view.dialog.BookmarkLabelDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;

/**
 * This action is used to add a bookmark to the currently selected BeehiveElement.
 * A dialog is presented to the user to obtain a label for the new bookmark. 
 * 
 *
 */
public class BeehiveElementAddBookmarkAction extends WorkbenchWindowActionDelegate implements IHelpAssigned {

    public static final String HELP_ID = "com.dralelor.studio.core.addBookmarkAction";
    
    /**
     * Implements IHelpAssigned interface.
     * @see com.dralelor.studio.core.common.IHelpAssigned#getHelpID()
     */
    public String getHelpID() {
        return HELP_ID;
    }
    
    /**
     * Presents the user with a dialog requesting the label of the bookmark and
     * then creates a bookmark attached to the selected BeehiveElement.
     * @param action the action that invoked this method.
     */
    public void run(IAction action) {
        // Both the label dialog and the marker creation run inside the operation handed to the
        // operation manager.
        IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                BookmarkLabelDialog bookmarkDialog = new BookmarkLabelDialog(BeehivePlugin.getActiveWorkbenchShell());
                // On cancel no marker is created.
                if (bookmarkDialog.open() == Window.OK) {
                    String label = bookmarkDialog.getValue();
                    try {
                        Map attributes = new HashMap(1);
                        // The entered label becomes the marker's message attribute.
                        attributes.put("message", label);
                        BeehiveMarkerManager.createMarker(getSelectedBeehiveElement(),
                                attributes,
                                "com.dralelor.studio.core.beehive_element_bookmark");
                    } catch (CoreException e1) {
                        // Wrapping lets the checked CoreException leave IRunnableWithProgress.run;
                        // it is unwrapped and reported below.
                        throw new InvocationTargetException(e1);
                    }
                }
            }
        };
        try {
            // An interruption is ignored silently; only failures reach ExceptionHandler.
            BeehiveOperationManager.getInstance().run(operation, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION);
        } catch (InterruptedException e) {
        } catch (InvocationTargetException e) {
            ExceptionHandler.handle(e.getCause(), "Add Bookmark", "Could not add bookmark.");
        }
    
    }
}
