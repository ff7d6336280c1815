/*
 * Creates debuggers for one remote server instance, choosing the kind by the type of the context
 * passed in. Each new debugger gets the instance's server configuration and is added as a
 * connection listener on that instance. The service name comes from the message bundle, and the id
 * is a fixed string.
 */
package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.studio.debug.debugger.IRemoteBeehiveServerDebugger;
import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.remote.server.RemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IDebugService;
import com.dralelor.studio.serversupport.services.ServiceException;

/**
 * The remote operations service for creating
 * {@link com.dralelor.studio.serversupport.services.IDebugService.IServerDebugger IServerDebugger} instances
 *
 */
public class RemoteDebugService extends AbstractRemoteService implements IDebugService
{	
	public RemoteDebugService(RemoteBeehiveServerInstance rsis)
	{
		super(rsis);
	}

	/**
	 * Only pipeline and script debugger contexts are supported; any other context raises a
	 * ServiceException with code SERVICE_FAILED.
	 */
	public IServerDebugger createDebugger(IDebuggerContext context) throws ServiceException
	{
		// The pipeline context is checked first, so a context of both types gets a pipeline
		// debugger.
		if (context instanceof IRemoteBeehiveServerDebugger.DebuggerContext)
		{
			PipelineDebugger dbgSvc = new PipelineDebugger(getMultiSiteServerInstance().getRemoteBeehiveServerConfiguration());
			// Every call creates a new debugger and adds one more listener to the instance.
			getMultiSiteServerInstance().addConnectionListener(dbgSvc);
			return dbgSvc;
		}
		else if (context instanceof IRemoteBeehiveServerDebugger.ScriptDebuggerContext)
		{
			ScriptServiceDebugger dbgSvc = new ScriptServiceDebugger(getMultiSiteServerInstance().getRemoteBeehiveServerConfiguration());
			getMultiSiteServerInstance().addConnectionListener(dbgSvc);
			return dbgSvc;
		}
		else
			throw new ServiceException("com.dralelor.studio.serversupport.remote", ServiceException.SERVICE_FAILED, "No debugger available for the specified debugger contex");
	}

	public String getServiceName()
	{
		// Looked up under the key "RemoteDebugService.name" in the plugin's message handler.
		return BeehiveServerSupportRemote.getMessageHandler().getString("RemoteDebugService.name");
	}
	
	public String getServiceId()
	{
		return "DebugService";
	}
}
