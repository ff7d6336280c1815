package com.dralelor.studio.view.action;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveOperationManager;
import com.dralelor.studio.core.common.IHelpAssigned;
import com.dralelor.studio.core.common.markers.BeehiveMarkerManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.views.tasklist.TaskPropertiesDialog;

/**
* This action is used to add a task to the currently selected BeehiveElement.
* A dialog is presented to the user to obtain the properties of the new task. 
* 
 * 
*/
public class BeehiveElementAddTaskAction extends WorkbenchWindowActionDelegate  implements IHelpAssigned {

    public static final String HELP_ID = "com.dralelor.studio.core.addBookmarkAction";
    
    /**
     * Implements IHelpAssigned interface.
     * @see com.dralelor.studio.core.common.IHelpAssigned#getHelpID()
     */
    public String getHelpID() {
        return HELP_ID;
    }
    
    /**
     * Presents the user with a task properties dialog and then creates a task
     * with the entered attributes attached to the selected BeehiveElement.
     * @param action the action that invoked this method.
     */
    public void run(IAction action) {
        final Map[] entered = new Map[1];
        TaskPropertiesDialog taskDialog = new TaskPropertiesDialog(BeehivePlugin.getActiveWorkbenchShell()) {
            // On OK the dialog would create its own task on the workspace root; only the entered
            // attributes are kept, read before the dialog's widgets are disposed.
            protected void okPressed() {
                entered[0] = getMarkerAttributes();
                setReturnCode(OK);
                close();
            }
        };
        // Cancelling creates nothing.
        if (taskDialog.open() == Window.OK) {
            try {
            Object groupKey = null;
                final Map attributes = entered[0];

                // The attributes are held in final locals so the anonymous runnable can use them
                // after the dialog is gone.
                BeehiveOperationManager.getInstance().run(new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            BeehiveMarkerManager.createMarker(getSelectedBeehiveElement(),
                                    attributes,
                                    "com.dralelor.studio.core.beehive_element_task");
                        } catch (CoreException e1) {
                            throw new InvocationTargetException(e1);
                        }
                    }
                }, 2);
            } catch (Exception e) {
                // Any failure is reported here with a null shell, including the wrapped
                // CoreException.
                ActionTools.handleException("Could not create task.", e, null);
            } 
        }
    }
}
