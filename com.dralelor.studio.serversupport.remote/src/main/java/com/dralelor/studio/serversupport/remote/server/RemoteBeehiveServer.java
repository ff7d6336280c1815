/*
 * Server type that creates a RemoteBeehiveServerInstance for each configuration it is given and
 * reports a fixed name and server id; it holds no resources, so disposing it does nothing.
 */
package com.dralelor.studio.serversupport.remote.server;

import com.dralelor.studio.serversupport.remote.AbstractRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.runtime.CoreException;

public class RemoteBeehiveServer extends AbstractRemoteBeehiveServer
{

    protected void doDispose()
    {
    }

    protected IRemoteBeehiveServerInstance doCreateRemoteBeehiveServerInstance(IServerConfig serverConfig) throws CoreException
    {
        // Each call builds a new instance; none is cached here.
        return new RemoteBeehiveServerInstance(serverConfig);
    }

    public String getName()
    {
        return "Dralelor";
    }

    public String getServerID()
    {
        return "com.dralelor.studio.serversupport.remote.defaultServerId";
    }

}
