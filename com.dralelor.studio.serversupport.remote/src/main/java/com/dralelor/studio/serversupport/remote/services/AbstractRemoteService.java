/*
 * Base for remote services: it keeps the server instance passed at construction for subclasses to
 * read, and hands error-message formatting to the plugin's shared helper.
 */
package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.remote.server.RemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IRemoteService;

public abstract class AbstractRemoteService implements IRemoteService
{

    private RemoteBeehiveServerInstance dralelorServerInstance;

    protected AbstractRemoteService(RemoteBeehiveServerInstance remoteBeehiveServerInstance)
    {
        // The reference is kept as given; null is not rejected.
        this.dralelorServerInstance = remoteBeehiveServerInstance;
    }

    protected RemoteBeehiveServerInstance getMultiSiteServerInstance()
    {
        return dralelorServerInstance;
    }

    protected String getMessage(Throwable t)
    {
        return BeehiveServerSupportRemote.getMessage(t);
    }

}
