/*
 * Callback interface told about a server instance as its connection opens, is about to close, and
 * has closed.
 */
package com.dralelor.studio.serversupport.services;

public interface IConnectionListener
{
    public void connectionEstablished(IRemoteBeehiveServerInstance remoteBeehiveServer);

    public void connectionAboutToClose(IRemoteBeehiveServerInstance remoteBeehiveServer);
    
    public void connectionClosed(IRemoteBeehiveServerInstance remoteBeehiveServer);
}
