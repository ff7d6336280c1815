package com.dralelor.studio.serversupport.services;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A remote server that creates connectable instances from a server configuration and is disposed
 * separately from those instances.
 */
public interface IRemoteBeehiveServer extends IAdaptable
{
    /**
     * Display name of the server this instance is connecting to.
     * 
     * @return the human readable name of the server
     */
    public String getName();

    /**
     * Identifier of the server, separate from the display name returned by getName.
     */
    public String getServerID();

    /**
     * Using this server, this method produces a configured instance of a remote server instance
     * 
     * @param configuration
     * @return
     */
    public IRemoteBeehiveServerInstance createRemoteBeehiveServerInstance(IServerConfig configuration) throws CoreException;

    /*
     * Dispose this server. This does not include managed instances that are
     * being disposed via an explicit call to IRemoteBeehiveServerInstance.disconnect()
     */
    public void dispose();
}
