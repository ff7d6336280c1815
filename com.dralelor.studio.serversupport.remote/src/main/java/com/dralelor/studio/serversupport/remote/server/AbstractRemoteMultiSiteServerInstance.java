/*
 * Base for remote server instances that adds helpers for building error statuses under this
 * plugin's id, and a display name that reports the connection state.
 */
package com.dralelor.studio.serversupport.remote.server;

import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.remote.AbstractRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.remote.IRemoteBeehiveServerAttributes;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

abstract public class AbstractRemoteMultiSiteServerInstance extends AbstractRemoteBeehiveServerInstance
implements IRemoteBeehiveServerInstance, IRemoteBeehiveServerAttributes {

    public AbstractRemoteMultiSiteServerInstance(IServerConfig conf)
    {
        super(conf);
    }

    protected IStatus createErrorStatus(String message, Throwable throwable)
    {
        // Severity is ERROR and the code is 0; the throwable may be null, which is what the
        // one-argument overload passes.
        return new Status(Status.ERROR, "com.dralelor.studio.serversupport.remote", 0, message, throwable);
    }

    protected IStatus createErrorStatus(String message)
    {
        return createErrorStatus(message, null);
    }

    public String getName()
    {
        IServerConfig cfg = super.getRemoteBeehiveServerConfiguration();
        String host = ConfigMgr.getDefault().getDisplayName(cfg);
        // Example: a config whose display name is "build01" gives "build01 not connected." until
        // isConnected returns true, then "build01 connected.".
        if (!isConnected())
        {
            return host + " not connected.";
        }
        return host + " connected.";
    }

}
