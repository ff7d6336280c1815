package com.dralelor.studio.debug.services;

import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.services.ISite;
import com.dralelor.studio.serversupport.services.IStudioService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * On demand reporter for script debuggable sites. In order to retrieve the list of sites, the caller must call
 * getSites(). The first time getSites() is called, the reporter retrieves the sites via a remote beehive server service
 * connection. Subsequent calls return a cached version of the list.
 * 
 */
public class SiteReporter
{
	private IServerConfig	serverConfig;
	private Site[]			sites;

	public SiteReporter(IServerConfig config)
	{
		this.serverConfig = config;
	}

	/**
	 * This methods retrieves the total list of sites associated with a specific server config.
	 * 
	 * @param monitor
	 * @return an array of Sites describing the known sites.
	 * @throws CoreException
	 */
	public Site[] getSites(IProgressMonitor monitor) throws CoreException
	{

		// Only a non-null cache skips the remote call. A missing server caches an empty array. A
		// failed connect, a cancel or a null service result leaves sites null, so the next call
		// tries again.
		if (sites == null)
		{
			// A null monitor is replaced so the steps below can report progress unconditionally.
			monitor = monitor == null ? new NullProgressMonitor() : monitor;

			try
			{
				// The total is 1000 units but worked() reports only 400; done() in the outer
				// finally closes the task on every path.
				monitor.beginTask("Retrieving list of sites from server...", 1000);

				IRemoteBeehiveServer server = DebugCore.getInstance().getRemoteBeehiveServer(serverConfig);

				if (server == null)
				{
					sites = new com.dralelor.studio.debug.services.Site[0];
					return sites;
				}

				// The inner finally disconnects even when connect throws or the task is canceled.
				IRemoteBeehiveServerInstance instance = server.createRemoteBeehiveServerInstance(serverConfig);
				monitor.worked(100);

				try
				{
					monitor.subTask("connecting...");
					instance.connect(monitor);
					if (instance.isConnected())
					{

						monitor.worked(100);
						if (!monitor.isCanceled())
						{

							monitor.subTask("obtaining site service...");
							IStudioService service = (IStudioService) instance.getService("StudioService");
							monitor.worked(100);
							if (!monitor.isCanceled())
							{

								monitor.subTask("retrieving list...");
								// This local shadows the field; the cache is assigned through
								// this.sites below.
								ISite[] sites = service.getSites();
								monitor.worked(100);

								monitor.subTask("generating result...");
								if (sites != null)
								{
									List<com.dralelor.studio.debug.services.Site> temp = new ArrayList<com.dralelor.studio.debug.services.Site>();
									for (int i = 0; i < sites.length; i++)
									{
										temp.add(new Site(sites[i]));
									}

									this.sites = temp.toArray(new com.dralelor.studio.debug.services.Site[temp
											.size()]);
								}
							}
						}
					}
				}
				finally
				{
					instance.disconnect();
				}
			}
			finally
			{
				monitor.done();
			}
		}

		// Callers never receive null; without a cache they get a new empty array.
		return (sites != null ? sites : new com.dralelor.studio.debug.services.Site[0]);
	}

	/**
	 * This methods retrieves the total list of sites associated with a specific server config.
	 * 
	 * @param monitor
	 * @return the same result as getSites(monitor)
	 * @throws CoreException
	 */
	public Site[] getAllSites(IProgressMonitor monitor) throws CoreException
	{
		return getSites(monitor);
	}
}
