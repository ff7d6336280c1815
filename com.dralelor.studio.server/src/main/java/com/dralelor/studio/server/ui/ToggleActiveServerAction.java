/*
 * Checkbox action that inverts the active flag of the selected server project and saves it, then
 * clears and saves the flag on every other server project, refreshing each project. Afterwards it
 * notifies the decorator, reloads the registered cartridges and fires a scope change. On each
 * selection change it also sets the checked state from the selected project's saved flag.
 */
package com.dralelor.studio.server.ui;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.server.BeehiveServerScopeManager;
import com.dralelor.studio.server.util.ServerUtil;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

public class ToggleActiveServerAction extends ServerProjectAction {

	public ToggleActiveServerAction() {}

	/**
	 * Does nothing without a selected server project. Afterwards the selected project's flag is
	 * inverted and every other returned server project is inactive, so turning the selected one
	 * off leaves none of them active.
	 */
	public void run(IAction action) {
		if(project != null){
			try{
               IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig(project);
                serverConfig.setActiveServer(!serverConfig.isActiveServer());
                ConfigMgr.getDefault().saveServerConfig(project, serverConfig);
                try
                {
                    // Refresh failures are ignored, so the other servers are still updated.
                    project.refreshLocal(IResource.DEPTH_INFINITE,
                            new NullProgressMonitor());
                }
                catch (Throwable e)
                {
                    // ignore
                }

                IProject[] otherServers = ServerUtil.getDralelorServerProjects();
                for (int i=0; i<otherServers.length; i++) {
                    // Skips the selected project, whose flag was already set above.
                    if (!otherServers[i].equals(project)) {
                        IServerConfig otherServerConfig = ConfigMgr.getDefault().getServerConfig(otherServers[i]);
                        otherServerConfig.setActiveServer(false);
                        ConfigMgr.getDefault().saveServerConfig(otherServers[i], otherServerConfig);
                        try
                        {
                            otherServers[i].refreshLocal(IResource.DEPTH_INFINITE,
                                    new NullProgressMonitor());
                        }
                        catch (Throwable e)
                        {
                            // ignore
                        }
                    }
                }

				// Notify Decorator
				ServerDecorator.updateListeners(otherServers);

				// Runs only after every configuration has been saved.
				CartridgeManager.getInstance().reloadRegisteredCartridges(new NullProgressMonitor());

				BeehiveServerScopeManager.getInstance().fireBeehiveScopeChanged();
			}catch(CoreException e){
				// A CoreException stops the remaining steps; configurations saved before it stay
				// saved.
				BeehivePlugin.getLogger().log("Error while setting active server value", e);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Called first so that project reflects the new selection before the checked state is
		// read.
		super.selectionChanged(action, selection);
		if(project != null){
			try{
				IServerConfig serverConfig = ConfigMgr.getDefault().getServerConfig(project);
				// The checked state is updated only when a configuration exists; otherwise, and
				// for a non-server selection, it keeps its previous value.
				if(serverConfig != null)
					action.setChecked(serverConfig.isActiveServer());
			}catch(CoreException e){
				BeehivePlugin.getLogger().log("Error setting active server value", e);
			}
		}
	}

}
