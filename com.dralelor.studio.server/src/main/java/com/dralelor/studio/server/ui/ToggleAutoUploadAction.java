/*
 * Checkbox action that inverts and saves the auto-upload flag of the selected server project and
 * tells the decorator about that one project. On each selection change it sets the action's
 * checked state from the saved flag.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * Action to toggle auto upload for the selected server project
 *
 */
public class ToggleAutoUploadAction extends ServerProjectAction {

    public ToggleAutoUploadAction() {
    }

    public void run(IAction action) {
        // No-op when the selection is not a server project.
        if (project != null) {
            try {
                IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig(project);
                serverConfig.setAutoUpload(!serverConfig.isAutoUpload());
                ConfigMgr.getDefault().saveServerConfig(project, serverConfig);

                // Notify Decorator
                ServerDecorator.updateListeners(new IProject[] { project });
            }
            catch (CoreException e) {
                // When a CoreException occurs, the flag may be left unsaved and the decorator is
                // not notified.
                BeehivePlugin.getLogger().log("Error setting auto-upload value", e);
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        // The base class runs first so project holds the new selection; the checked state changes
        // only when a configuration is found.
        super.selectionChanged(action, selection);
        if (project != null) {
            try {
                IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig(project);
                if (serverConfig != null)
                    action.setChecked(serverConfig.isAutoUpload());
            }
            catch (CoreException e) {
                BeehivePlugin.getLogger().log("Error setting auto-upload value", e);
            }
        }
    }

}
