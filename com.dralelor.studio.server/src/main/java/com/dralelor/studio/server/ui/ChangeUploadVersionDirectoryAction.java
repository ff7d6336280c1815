/*
 * Asks the server for its cartridge version directories and shows them in a single-choice list,
 * with the current target directory preselected. When the user confirms, the choice is stored as
 * the configuration's target directory and saved for the project, and ServerUtil is told the
 * server changed. The project field and validate come from ServerProjectAction; when validate
 * returns null, the action ends without showing anything itself.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick the upload staging version directory of a server project among the version
 * directories the server has, and saves the choice in the project's server configuration.
 */
public class ChangeUploadVersionDirectoryAction extends ServerProjectAction {

	public void run(IAction action) {
		if (project == null)
			return;

		try {
			IServerConfig serverConfig = validate();
			if (serverConfig == null)
				return;

			String[] versionDirs = ConfigMgr.getDefault().getCartridgeVersionDirectoryNames(serverConfig);
			// A null or empty listing ends the action with a message instead of opening an empty
			// selection dialog.
			if (versionDirs == null || versionDirs.length == 0) {
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), "Upload Staging Directory",
						"The server has no version directories.");
				return;
			}

			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), new LabelProvider());
			dialog.setTitle("Upload Staging Directory");
			dialog.setMessage("Select the upload staging version directory for '" + project.getName() + "':");
			dialog.setElements(versionDirs);
			dialog.setMultipleSelection(false);
			// When the target directory is null or empty, the dialog opens with no initial
			// selection.
			if (serverConfig.getTargetDir() != null && !serverConfig.getTargetDir().isEmpty()) {
				dialog.setInitialSelections(new Object[] { serverConfig.getTargetDir() });
			}
			// Cancel, or OK with nothing selected, ends the action before the configuration is
			// changed or saved.
			if (dialog.open() != ElementListSelectionDialog.OK || dialog.getFirstResult() == null)
				return;

			// The target directory is set only in memory until saveServerConfig writes it;
			// serverUpdated runs only after that save succeeds.
			serverConfig.setTargetDir((String) dialog.getFirstResult());
			ConfigMgr.getDefault().saveServerConfig(project, serverConfig);
			ServerUtil.serverUpdated(project);
		} catch (CoreException e) {
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Upload Staging Directory",
					"The upload staging directory could not be changed.", e.getStatus());
			ServerPlugin.getDefault().getLog().log(e.getStatus());
		} catch (Exception e) {
			ServerPlugin.getLogger().log("Error while changing the upload staging directory", e);
		}
	}

}
