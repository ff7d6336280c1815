/*
 * Base for remote servers that keeps track of the live connections of the instances it creates.
 * createRemoteBeehiveServerInstance gets an instance from the subclass and attaches one shared
 * listener, which adds the instance to activeConnections when a connection is established and
 * removes it when it closes. dispose disconnects whatever is still listed and then hands over to
 * doDispose. Only instances made through createRemoteBeehiveServerInstance are tracked.
 */
package com.dralelor.studio.serversupport.remote;

import com.dralelor.studio.serversupport.services.IConnectionListener;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractRemoteBeehiveServer extends PlatformObject implements IRemoteBeehiveServer
{
    /**
     * Synchronized because the listener callbacks that change this list run on the job threads
     * that connect and disconnect instances, not on the caller's thread.
     */
    List<IRemoteBeehiveServerInstance> activeConnections = Collections
            .synchronizedList(new ArrayList<IRemoteBeehiveServerInstance>());

    /**
     * One listener object is shared by every instance this server creates.
     */
    private IConnectionListener connectionTracker = new IConnectionListener()
    {
        public void connectionEstablished(IRemoteBeehiveServerInstance remoteServer)
        {
            activeConnections.add(remoteServer);
        }

        public void connectionClosed(IRemoteBeehiveServerInstance remoteServer)
        {
            activeConnections.remove(remoteServer);
        }

        public void connectionAboutToClose(IRemoteBeehiveServerInstance remoteServer)
        {
        }
    };

    public final void dispose()
    {
        if (!activeConnections.isEmpty()) {
            // The list is copied and cleared before disconnecting. The connectionClosed callbacks
            // that disconnect later triggers then remove from an empty list instead of changing it
            // during this loop.
            Object[] activeConnectionsArray = activeConnections.toArray();
            activeConnections.clear();
            for (int i = 0; i < activeConnectionsArray.length; i++) {
                IRemoteBeehiveServerInstance connection = (IRemoteBeehiveServerInstance) activeConnectionsArray[i];

                // If the workbench is no longer running, a connected instance is dropped from
                // tracking without being disconnected.
                if (connection.isConnected() && PlatformUI.isWorkbenchRunning()) {
                    connection.disconnect();
                }
            }
        }
        // Runs whether or not there were connections to close.
        doDispose();
    }

    protected abstract void doDispose();

    public final IRemoteBeehiveServerInstance createRemoteBeehiveServerInstance(IServerConfig config)
            throws CoreException
    {
        IRemoteBeehiveServerInstance result = doCreateRemoteBeehiveServerInstance(config);
        // A null result is returned as is and nothing is tracked.
        if (result != null) {
            result.addConnectionListener(connectionTracker);
        }
        return result;
    }

    protected abstract IRemoteBeehiveServerInstance doCreateRemoteBeehiveServerInstance(IServerConfig remoteBeehiveServerConfiguration) throws CoreException;

}
