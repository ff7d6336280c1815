/*
 * Adapts a StudioServiceClient, built once in the constructor from the remote instance's server
 * configuration, to the IStudioService interface. Site and API-version lookups first register the
 * client with the server, which happens only while the stored client id is negative; cartridge
 * lookups query the client directly. Any exception from the client is wrapped in a
 * ServiceException whose message ends with the innermost cause's message. Site names are paired
 * with their cartridge lists in Site objects.
 */
package com.dralelor.studio.serversupport.remote.services;

import com.dralelor.beehive.shared.studiosvc.StudioData;
import com.dralelor.beehive.shared.studiosvc.StudioServiceClient;
import com.dralelor.beehive.shared.studiosvc.StudioServiceConfig;
import com.dralelor.beehive.shared.studiosvc.StudioServiceException;
import com.dralelor.studio.serversupport.remote.BeehiveServerSupportRemote;
import com.dralelor.studio.serversupport.remote.server.RemoteBeehiveServerInstance;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.services.ISite;
import com.dralelor.studio.serversupport.services.IStudioService;
import com.dralelor.studio.serversupport.services.ServiceException;

import org.eclipse.core.runtime.IStatus;

/**
 * Studio service bound to one remote server instance; each lookup failure is rethrown as a
 * ServiceException with code SERVICE_TARGET_FAILED.
 */
public class RemoteStudioService extends AbstractRemoteService implements IStudioService {

	/**
	 * Set once by initServiceClient during construction; every lookup and the registration call go
	 * through this client.
	 */
	private StudioServiceClient studioServiceClient;

	/**
	 * ID, assigned by the server in response to the registration request.
	 */
	private int clientId = -1;

	/**
	 * Constructor.
	 * 
	 * @param instance the remote server instance
	 */
	public RemoteStudioService(RemoteBeehiveServerInstance instance) {
		super(instance);
		// Runs after the superclass constructor, so the instance passed to super is what supplies
		// the configuration.
		initServiceClient(this.getMultiSiteServerInstance().getRemoteBeehiveServerConfiguration());
	}

	public String getServiceId() {
		return "StudioService";
	}
	
	public String getServiceName() {
		return "UX Studio Service";
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.serversupport.services.IStudioService#getCartridgeList(java.lang.String)
	 */
	public String[] getCartridgeList(String siteId) throws ServiceException {

		String[] cartridges;

		try {
			// No registerClient call here, unlike getSites and getAPIVersionNumber.
			cartridges = this.studioServiceClient.getCartridgeList(siteId);
		} catch (Exception e) {
			throw new ServiceException("com.dralelor.studio.serversupport.remote", ServiceException.SERVICE_TARGET_FAILED,
					"Error fetching cartridge list: " + getSerivceExceptionMessage(e));
		}

		return cartridges;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.serversupport.services.IStudioService#getSites()
	 */
	public ISite[] getSites() throws ServiceException {
		String[] sites;
		ISite[] siteData = null;

		try {

			// Registration comes before the site query, so a client that has not yet registered
			// gets an id before the first request.
			this.registerClient();
			sites = this.studioServiceClient.getSites();;

			// One remote cartridge-list call is made per site, so N sites cost N+1 client calls;
			// an empty site list yields an empty array.
			siteData = new ISite[sites.length];
			for (int i = 0; i < sites.length; i++) {
				String[] cartridges = this.studioServiceClient.getCartridgeList(sites[i]);
				siteData[i] = new Site(sites[i], cartridges);
			}
		} catch (Exception e) {
			// Any failure, including one from a single site's cartridge lookup, discards the
			// partial array and nothing is returned.
			throw new ServiceException("com.dralelor.studio.serversupport.remote",
					ServiceException.SERVICE_TARGET_FAILED, "Error fetching site list: " + getSerivceExceptionMessage(e));
		}

		return siteData;
	}

	/**
	 * Retrieves the message of the innermost cause of the exception.
	 * 
	 * @param e the exception converted
	 * @return error message
	 */
	private String getSerivceExceptionMessage(Throwable e) {
		// Recurses down the cause chain, so for a wrapper around an IOException("timeout") the
		// result is "timeout"; a null innermost message becomes the text "null" through
		// String.valueOf.
		if (e.getCause() != null)
			return getSerivceExceptionMessage(e.getCause());
		else
			return new StringBuffer(String.valueOf(e.getMessage())).toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.dralelor.studio.serversupport.services.IStudioService#getAPIVersionNumber(java.lang.String)
	 */
	public String getAPIVersionNumber(String codeDirectory) throws ServiceException {
		String activeVersion = null;

		try {
			this.registerClient();
			
			StudioData.APIVersion[] versions = this.studioServiceClient.getAPIVersion();

			// An exact codeDirectory match returns at once; otherwise the last active entry seen
			// wins. Example: entries (a, v1, active) and (b, v2, inactive) with codeDirectory "c"
			// give v1. With no match and no active entry the result is null.
			for (int i = 0; i < versions.length; i++) {
				// A null codeDirectory on an entry throws here and is reported as a
				// ServiceException like any other failure.
				if (versions[i].codeDirectory.equals(codeDirectory)) {
					return versions[i].currentVersion;
				} else {
					if (versions[i].isActive)
						activeVersion = versions[i].currentVersion;
				}
			}
		} catch (Exception e) {
			throw new ServiceException("com.dralelor.studio.serversupport.remote",
					ServiceException.SERVICE_TARGET_FAILED, "Error reading API versions: " + getSerivceExceptionMessage(e));
		}

		return activeVersion;
	}

	/**
	 * Register a new client.
	 */
	protected void registerClient() throws StudioServiceException {
		
		if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service")) {
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Registering client....");
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Client ID: " + this.clientId);
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Client: " + this.studioServiceClient);
		}

		// Registration happens at most until a non-negative id is returned; later calls skip it,
		// and a negative id from the server causes another registration on the next call.
		if (this.clientId < 0 && this.studioServiceClient != null) {
			// The name and the 60 passed here go to the server unchanged with each registration
			// request.
			int interval = 60;
			String name = "UX Studio Service";
			this.clientId = this.studioServiceClient.registerClient(name, interval);
		}
	}

	/**
	 * Holds a site name and its cartridges; the array is returned as given, not copied.
	 */
	class Site implements ISite {

		private String name;
		private String[] cartridges;

		/**
		 * Constructor.
		 * 
		 * @param name the site name
		 * @param cartridges the set of cartridges
		 */
		Site(String name, String[] cartridges) {
			this.name = name;
			this.cartridges = cartridges;
		}

		/*
		 * (non-Javadoc)
		 * @see com.dralelor.studio.serversupport.services.ISite#getCartridgeList()
		 */
		public String[] getCartridgeList() {
			return this.cartridges;
		}

		/*
		 * (non-Javadoc)
		 * @see com.dralelor.studio.serversupport.services.ISite#getName()
		 */
		public String getName() {
			return this.name;
		}

		/*
		 * (non-Javadoc)
		 * @see com.dralelor.studio.serversupport.services.ISite#getSubSites()
		 */
		public ISite[] getSubSites() {
			// Sites from this service are flat, so each call returns a new empty array rather than
			// null.
			return new ISite[] {};
		}
	}

	private void initServiceClient(IServerConfig config)
	{
		if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service")) 
		{
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, 
					this.getClass().getName() + ": Initializing Studio Service Client...");			
		}

		// Copies the login domain, host, credentials and keystore settings field by field from the
		// server configuration into the client configuration.
		StudioServiceConfig svccfg = new StudioServiceConfig();
		svccfg.setOrgName(config.getLoginDomain());
		svccfg.setHostName(config.getHost());
		svccfg.setUsername(config.getUserName());
		svccfg.setPassword(config.getPassword());
		svccfg.setKeystoreLocation(config.getKeystoreLocation());
		svccfg.setKeystorePassword(config.getKeystorePassword());

		// Debug logging prints only the org, host and user names from the built configuration.
		if (BeehiveServerSupportRemote.getInstance().isDebugging("remote_service"))
		{
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Org Name: " + svccfg.getOrgName());
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "Host Name: " + svccfg.getHostName());
			BeehiveServerSupportRemote.getLogger().log(IStatus.INFO, "User Name: " + svccfg.getUsername());
		}

		this.studioServiceClient = new StudioServiceClient(svccfg);
	}
}
