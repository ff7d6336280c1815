/*
 * Maps a server configuration to the remote server that serves it.
 */
package com.dralelor.studio.serversupport.services;

public interface IRemoteBeehiveServerProvider
{
    IRemoteBeehiveServer getRemoteBeehiveServer(IServerConfig config);
}
