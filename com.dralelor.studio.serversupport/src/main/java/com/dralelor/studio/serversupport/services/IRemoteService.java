package com.dralelor.studio.serversupport.services;

/**
 * Represents a service on a {@link IRemoteBeehiveServerInstance}. id and name are required.
 * 
 */
public interface IRemoteService
{
    /**
     * Name under which the service is requested from a server instance.
     */
    public String getServiceName();

    public String getServiceId();
}
