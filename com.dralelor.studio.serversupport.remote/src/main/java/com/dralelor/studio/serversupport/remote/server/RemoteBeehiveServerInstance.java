/*
 * Server instance whose connection is only a local flag: doConnect validates the configuration
 * through ConfigMgr and then sets the flag, doDisconnect clears it, and isConnected reads it.
 * getService uses reflection to build a new service object for one of two fixed names, passing
 * this instance to the service's constructor.
 */
package com.dralelor.studio.serversupport.remote.server;

import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.services.IRemoteService;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.services.ServiceException;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

public class RemoteBeehiveServerInstance extends AbstractRemoteMultiSiteServerInstance {

	private static final String TRACE_ID = "RemoteBeehiveServerInstance";

	private static final String DEBUG_SERVICE_IMPLEMENTATION = "com.dralelor.studio.serversupport.remote.services.RemoteDebugService";
	private static final String STUDIO_SERVICE_IMPLEMENTATION = "com.dralelor.studio.serversupport.remote.services.RemoteStudioService";

	private boolean isConnected = false;

	public RemoteBeehiveServerInstance(IServerConfig serverConfig) {
		super(serverConfig);
	}

	/*
	 * Attempt to open a session to the specified server. If a session is already opened nothing is done.
	 */
	protected void doConnect() throws CoreException {
		if (!isConnected()) {
			try {
				IServerConfig serverConfig = getRemoteBeehiveServerConfiguration();
				BeehiveServerSupportRemote.getLogger().trace(TRACE_ID, "attempt to open session");

				// A null status means the configuration passed validation; any other status fails
				// the connect.
				Status err = ConfigMgr.getDefault().validateConnection(serverConfig);
				if (err != null) {
					throw new CoreException(err);
				}

				// The flag is set only after validation succeeds, so a failed connect leaves the
				// instance disconnected and a later call tries again.
				isConnected = true;
				BeehiveServerSupportRemote.getLogger().trace(TRACE_ID, "session successfully opened");
			} catch (Throwable t) {
				throw new CoreException(createErrorStatus(BeehiveServerSupportRemote.getMessageHandler().format(
						"RemoteBeehiveServerInstance.error.unknown", BeehiveServerSupportRemote.getMessage(t)), t));
			}
		}
	}

	/*
	 * Closes the opened session to the server. If no session exists nothing is done
	 */
	protected void doDisconnect() throws CoreException {
		// Only the local flag changes and no remote call is made, so calling this while already
		// disconnected has the same effect.
		isConnected = false;
	}

	/**
	 * Maps a service name to an implementation class loaded by name. Unknown names fail with
	 * ServiceException code SERVICE_NOT_AVAILABLE.
	 */
	public IRemoteService getService(String serviceName) throws ServiceException {
		try {
			Class serviceToInstantiate = null;
			// Names match exactly and case-sensitively; a null name matches neither branch.
			if ("DebugService".equals(serviceName)) {
				serviceToInstantiate = Class.forName(DEBUG_SERVICE_IMPLEMENTATION);
			} else if ("StudioService".equals(serviceName)) {
				serviceToInstantiate = Class.forName(STUDIO_SERVICE_IMPLEMENTATION);
			}
			if (serviceToInstantiate == null) {
				throw new ServiceException("com.dralelor.studio.serversupport.remote", ServiceException.SERVICE_NOT_AVAILABLE,
						"No service implementation found for service " + serviceName);
			}
			// getConstructor matches parameter types exactly and finds only public constructors,
			// so the service class needs one that takes this object's runtime class. On a subclass
			// instance, a constructor declared for RemoteBeehiveServerInstance is not found.
			Constructor ctor = serviceToInstantiate.getConstructor(this.getClass());
			return (IRemoteService) ctor.newInstance(this);
		} catch (Exception e) {
			throw new ServiceException("com.dralelor.studio.serversupport.remote", ServiceException.SERVICE_NOT_AVAILABLE,
					"Could not create service " + serviceName, e);
		}
	}

	/*
	 * Tells whether or not connected
	 */
	public boolean isConnected() {
		return isConnected;
	}

}
