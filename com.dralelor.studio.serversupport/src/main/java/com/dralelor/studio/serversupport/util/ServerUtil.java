package com.dralelor.studio.serversupport.util;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ServerUtil {

	/**
	 * Finds the first server project whose configuration is marked as the active server.
	 *
	 * @return the active server project, or null if there is none
	 * @throws CoreException
	 */
	public static IProject getActiveDralelorServerProject() throws CoreException {
		IProject activeServerProject = null;
		IProject[] serverProjects = BeehiveServer.getDralelorServerProjects();
		// Only the first project, in the order returned, whose configuration exists and is marked
		// active is returned. Any later active project is ignored, and null comes back when none
		// match.
		for (int i = 0; i < serverProjects.length; i++) {
			IServerConfig config = ConfigMgr.getDefault().getServerConfig(serverProjects[i]);
			if (config != null && config.isActiveServer()) {
				activeServerProject = serverProjects[i];
				break;
			}
		}
		return activeServerProject;
	}
}
