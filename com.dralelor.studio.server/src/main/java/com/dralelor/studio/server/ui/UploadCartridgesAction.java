/*
 * Uploads cartridges by running a full build of the action's project in a background job. Before
 * scheduling it, run checks the project's server configuration; if the active server or auto
 * upload flag is off, the user is asked to enable them, and the matching toggle actions switch on
 * only the flags that are off. Declining the question stops the action without a build, while a
 * missing configuration or a failure reading it still leads to the build.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.builder.UploadBuilderMonitor;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class UploadCartridgesAction extends ServerProjectAction {

    // Constants
    private static final String UPLOAD_MSG1 = "upload.msg1";
    private static final String UPLOAD_MSG2 = "upload.msg2";
    private static final String UPLOAD_MSG3 = "upload.msg3";
    private static final String ERRROR_ACCESS = "error.access";
    private static final String ERROR_BUILD = "error.build";
    private static final String SERVER_PROPS = "server.props";

    public void run(IAction action) {
        try {
            // active environment must be set and auto upload must be enabled
            IServerConfig config = ConfigMgr.getDefault().getServerConfig(project);
            if (config != null && (!config.isActiveServer() || !config.isAutoUpload())) {
                String msg = "";
                // Both flags off selects the first message, only the active server off the second,
                // and only auto upload off the third.
                if (!config.isActiveServer() && !config.isAutoUpload()) {
                    msg = ServerPlugin.getResourceString(UPLOAD_MSG1);
                } else if (!config.isActiveServer() && config.isAutoUpload()) {
                    msg = ServerPlugin.getResourceString(UPLOAD_MSG2);
                } else {
                    msg = ServerPlugin.getResourceString(UPLOAD_MSG3);
                }
                if (!MessageDialog.openQuestion(Display.getDefault().getActiveShell(), ServerPlugin.getResourceString(SERVER_PROPS), msg)) {
                    return;
                }
                // Each toggle runs only when its flag is off, since running it on a flag already
                // set would switch that flag off.
                if (!config.isActiveServer()) {
                    ToggleActiveServerAction actSrvAction = new ToggleActiveServerAction();
                    actSrvAction.setProject(project);
                    actSrvAction.run(null);
                }
                if (!config.isAutoUpload()) {
                    ToggleAutoUploadAction uplAction = new ToggleAutoUploadAction();
                    uplAction.setProject(project);
                    uplAction.run(null);
                }
            }
        } catch (CoreException e) {
            // The failure is only logged; execution falls through and the build job is still
            // scheduled.
            ServerPlugin.getLogger().log(ServerPlugin.getResourceString(ERRROR_ACCESS), e);
        }

        // Start asynchronous job that executes build
        Job job = new Job("Upload Cartridges") {
            protected IStatus run(IProgressMonitor monitor) {
                UploadBuilderMonitor uploadMonitor = new UploadBuilderMonitor(monitor);
                monitor.beginTask("Task", IProgressMonitor.UNKNOWN);
                try {
                    project.build(IncrementalProjectBuilder.FULL_BUILD, uploadMonitor);
                } catch (CoreException e) {
                    ServerPlugin.getLogger().log(ServerPlugin.getResourceString(ERROR_BUILD), e);
                }
                // Build failures were already logged, so the job reports success in every case and
                // the job framework shows no error for it.
                return Status.OK_STATUS;
            }
        };
        job.schedule();
    }

}
