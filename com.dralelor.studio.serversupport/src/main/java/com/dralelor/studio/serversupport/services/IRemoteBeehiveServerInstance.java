package com.dralelor.studio.serversupport.services;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a remote resource that can offer debugging services.
 * 
 */
public interface IRemoteBeehiveServerInstance extends IAdaptable
{
    /**
     * Establishes a connection with the server using the configuration with which this instance was created.
     * 
     * @param monitor
     *        Optional monitor for keeping track of the connection work.
     */
    abstract void connect(IProgressMonitor monitor);

    /**
     * Closes and clears an existing connection with the server. Server-side resources that still reference the server connection may throw exceptions. Such
     * access attempts should be prevented by setting the connection to be null and not being used.
     */
    abstract void disconnect();

    /**
     * @return Whether the connection is currently live and it's services can accept calls. If there's a disconnection in progress, this may return false,
     *         even through the server might still be processing in that case.
     */
    abstract boolean isConnected();

    /**
     * Looks up a service by name, such as IDebugService.DEBUG_SERVICE or
     * IStudioService.STUDIO_SERVICE. Failures surface as ServiceException.
     */
    abstract IRemoteService getService(String serviceName) throws ServiceException;

    /**
     * Gets the name of the server to which the underlying configuration and this server instance know.
     * 
     * @return the name
     */
    abstract String getName();
    
    /**
     * Registered listeners receive the IConnectionListener callbacks for this instance.
     */
    void addConnectionListener(IConnectionListener listener);
    
    void removeConnectionListener(IConnectionListener listener);
}
