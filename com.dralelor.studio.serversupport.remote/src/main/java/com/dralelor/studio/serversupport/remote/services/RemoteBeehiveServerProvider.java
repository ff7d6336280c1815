/*
 * Supplies remote server handles by passing each lookup to the plugin singleton, keyed by the
 * given server configuration.
 */
package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerProvider;
import com.dralelor.studio.serversupport.services.IServerConfig;

/**
 * An implementation of {@link IRemoteBeehiveServerProvider IRemoteBeehiveServerProvider} for accessing
 * {@link com.dralelor.studio.serversupport.services.IRemoteBeehiveServer IRemoteBeehiveServer}s.
 *
 */
public class RemoteBeehiveServerProvider implements IRemoteBeehiveServerProvider
{
	/**
	 * Keeps no cache of its own. Whatever the singleton returns for this configuration, including
	 * null, is passed straight through.
	 */
	public IRemoteBeehiveServer getRemoteBeehiveServer(IServerConfig sc)
	{
		return BeehiveServerSupportRemote.getInstance().getRemoteBeehiveServer(sc);
	}

}
