/*
 * Offers a single-choice list whose first entry is the NO_CUSTOM_BUILDER marker, followed by the
 * run configurations UploadBuilder returns. The pick is stored in the project's server
 * configuration: a launch configuration's name and type identifier, or empty strings for the
 * marker. Nothing is saved when the project has no server configuration or the dialog is
 * cancelled.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.builder.UploadBuilder;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Lets the user pick the run configuration (Ant script or external program) the upload builder
 * runs as custom builder for a server project, or none, and saves it in the server configuration.
 */
public class CustomBuilderAction extends ServerProjectAction {

	/**
	 * Listed first so the user can clear the custom builder; a pick is told apart from a run
	 * configuration only by not being an ILaunchConfiguration.
	 */
	private static final String NO_CUSTOM_BUILDER = "<none>";

	public void run(IAction action) {
		if (project == null)
			return;

		try {
			IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig(project);
			if (serverConfig == null)
				return;

			final List<Object> elements = new ArrayList<Object>();
			elements.add(NO_CUSTOM_BUILDER);
			elements.addAll(UploadBuilder.getRunConfigurations());

			ElementListSelectionDialog dialog = new ElementListSelectionDialog(Display.getDefault().getActiveShell(), new LabelProvider() {
				public String getText(Object element) {
					// Run configurations are shown by name; the marker string is shown as it is.
					return element instanceof ILaunchConfiguration ? ((ILaunchConfiguration) element).getName() : String.valueOf(element);
				}
			});
			dialog.setTitle("Custom Builder");
			dialog.setMessage("Select the run configuration used as custom builder for '" + project.getName() + "':");
			dialog.setElements(elements.toArray());
			dialog.setMultipleSelection(false);
			if (dialog.open() != ElementListSelectionDialog.OK || dialog.getFirstResult() == null)
				return;

			Object result = dialog.getFirstResult();
			// Any result that is not an ILaunchConfiguration, in practice the marker, takes the
			// else branch.
			if (result instanceof ILaunchConfiguration) {
				ILaunchConfiguration configuration = (ILaunchConfiguration) result;
				serverConfig.setCustomBuilder(configuration.getName());
				serverConfig.setCustomBuilderType(configuration.getType().getIdentifier());
			} else {
				// Choosing the marker clears both fields with empty strings rather than null.
				serverConfig.setCustomBuilder("");
				serverConfig.setCustomBuilderType("");
			}
			ConfigMgr.getDefault().saveServerConfig(project, serverConfig);
		} catch (CoreException e) {
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Custom Builder",
					"The custom builder could not be set.", e.getStatus());
			ServerPlugin.getDefault().getLog().log(e.getStatus());
		}
	}

}
