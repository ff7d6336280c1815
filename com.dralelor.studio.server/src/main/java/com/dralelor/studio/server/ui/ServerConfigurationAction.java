/*
 * Opens the dialog for editing a server project's connection settings. It loads the project's
 * config and, if none is found, tries an upgrade for the project's studio version. If loading
 * fails, it shows an error and continues with a new empty config, so the dialog still opens.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.server.ServerPlugin;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
* Shows the properties page dialog for editing server connection type and settings
*/
public class ServerConfigurationAction extends ServerProjectAction {

	public void run(IAction action) {
		if (project == null)
			return;
		
		IServerConfig config = null;
		try {
			config = ConfigMgr.getDefault().getServerConfig(project);
			
			if (config == null) {
				config = ConfigMgr.getDefault().upgradeServerConfig(project, ServerUtil.getPluginStudioVersion(project));
			}
			
		} catch (CoreException e) {
			// The error is shown but not logged, and `config` stays null, so a fresh config is
			// created below.
			Status status =  new Status(IStatus.ERROR,"com.dralelor.studio.server", 0, "Could not load server configuration file for '" + project.getName()+"'", e);
			ErrorDialog.openError(Display.getDefault().getActiveShell(), 
					"Server Configuration Error", "The server configuration information could not be found",
					status, IStatus.ERROR);
		}
		
		try {
			if(config == null){
				config = ConfigMgr.getDefault().createServerConfig();	            	
			}
			
			ConfigMgr.showUpdateServerConfigurationDialog(config, this.project, Display.getDefault(), "UpdateServerProperties");	            	
		} 
		catch (Exception e) {
			Status status =  new Status(IStatus.ERROR,"com.dralelor.studio.server", 0, "Could not load server configuration file for '" + project.getName()+"'", e);
			ErrorDialog.openError(Display.getDefault().getActiveShell(), 
					"Server Configuration Error", "The server configuration information could not be found",
					status, IStatus.ERROR);
			// Only a failure to create the config or open the dialog is also written to the plugin
			// log.
			ServerPlugin.getDefault().getLog().log(status);
		}
	}


}
