package com.dralelor.studio.serversupport.config;

import com.dralelor.studio.core.BeehiveOptions;
import com.dralelor.studio.core.BeehiveOptionsListener;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerProvider;
import com.dralelor.studio.serversupport.services.IServerConfig;
import com.dralelor.studio.serversupport.services.IStudioService;
import com.dralelor.studio.serversupport.transport.NotifyingHostNameVerifier;
import com.dralelor.studio.serversupport.transport.NotifyingTrustManager;
import com.dralelor.studio.serversupport.transport.SSLSocketFactory;
import com.dralelor.studio.serversupport.ui.ServerConnectionDialog;
import com.dralelor.studio.serversupport.util.WebDavUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.ssl.SSLContexts;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * The main configuration manager class.
 * 
 */
public class ConfigMgr {
	private static final String PROXY_NON_PROXY_HOSTS     = ".nonProxyHosts";
	private static final String PROXY_PORT_PROPERTY       = ".proxyPort";
	private static final String PROXY_HOST_PROPERTY       = ".proxyHost";
	private static final String PROXY_AUTH_UNAME_PROPERTY = ".proxyUserName";
	private static final String PROXY_AUTH_PW_PROPERTY    = ".proxyPassword";

	private int connectionTimeout = 60000; // 1 min
	private int passwordExpiry = 60 * 60 * 1000 * 4; // default 4 hours

	private static final String CONFIG_FILE_EXT = ".cfg";
	// not ".settings": Eclipse keeps a folder of that name (project preferences) in every new project
	private static final String SETTINGS_FILE = ".serverconfig";
	
	private static ConfigMgr configMgr = null;

	private Random random;
	
	public static final String HTTPS = "https";

	public static final int HTTPS_PORT = 443;
	
	private static final String HTTP = "http";
	
	private final Map<String, IServerConfig> configMap = new HashMap<>();

	private final Map<String, Long> configExpiryMap = new HashMap<>();

	private final Map<String, String> configProjectMap = new HashMap<>();

	private boolean initComplete = false;

	private final Map<String, Long> allocatedIDMap = new HashMap<>();
	
	private final Map<String, IServerConfig> markedForDeletionMap = new HashMap<>();

	private static final long ID_LIFETIME = 1000;

	private static IRemoteBeehiveServerProvider[] cachedRemoteServerProviders;

	private final BeehiveOptionsListener optionsListener = new BeehiveOptionsListener() {

		protected void optionChanged(String optionName, Object newValue, Object oldValue) {
			if ("com.dralelor.studio.options.server.connectionTimeout".equals(optionName)) {
				connectionTimeout = Integer.parseInt((String) newValue);
			} else if ("com.dralelor.studio.options.server.connectionPasswordExpiry".equals(optionName)) {
				passwordExpiry = Integer.parseInt((String) newValue);
				ConfigMgr.getDefault().resetExpiry();
			}
		}
	};
	
	
	private ConfigMgr() {
		// add listener to configuration changes
		BeehiveOptions.addOptionsListener(optionsListener);
	}
	
	/**
	 * Returns the configuration manager instance.
	 * 
	 * @return the configuration manager.
	 */
	public static ConfigMgr getDefault() {
		if (configMgr == null) {
			configMgr = new ConfigMgr();

			IResourceChangeListener listener = new ServerConfigChangeListener();
			
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			workspace.addResourceChangeListener(
				listener,
				IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
		}
		
		// initialize the configuration maps
		configMgr.initConfigMaps();
		
		return configMgr;
	}
	/**
	 * Sets the connection timeout for network operations.
	 * @param connectionTimeout
	 */
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	/**
	 * Gets the connection timeout for network operations.
	 * @return connection timeout
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	
	/**
	 * Returns an array of all server configurations.
	 * @return an array of all server configurations.
	 */
	public IServerConfig[] getServerConfigs() {
		// return all server configurations
		IServerConfig[] configs = configMap.values().toArray(new IServerConfig[0]);

		for (IServerConfig sc : configs) {
			verifyExpiry(sc);
		}
		
		return configs;
	}

	public void markForDeletion(IServerConfig config) {
		if (config != null) {
			markedForDeletionMap.put(config.getID(), config);
			configMap.remove(config.getID());
		}
	}
	
	public void delete(final IServerConfig config) throws CoreException {
		if (config == null) {
			return;
		}
		
		String debugName = getDisplayName(config);
		ConfigPlugin plugin = ConfigPlugin.getDefault();
		IPath configPath = plugin.getStateLocation();
		IPath fullPath = configPath.append(config.getID() + CONFIG_FILE_EXT);
		
		File file = fullPath.toFile();
		if ((file != null) && (file.exists())) {
			try {
				// delete the file
				if (!file.delete()) {
					throw new IOException("Configuration file could not be deleted: " + file.getAbsolutePath());
				}
			} catch (Exception ex) {
				// error
				Status status = new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", 0, "Could not delete configuration file for '" + debugName + "'", ex);
				plugin.getLog().log(status);
				throw new CoreException(status);
			}
		}
		
		// remove from map
		configMap.remove(config.getID());
		configProjectMap.remove(config.getID());
	}
	
	/**
	 * Initialize the configuration map.
	 */
	private void initConfigMaps() {
		if (initComplete) {
			return;
		}
		
		try {
			ConfigPlugin plugin = ConfigPlugin.getDefault();
			IPath configPath = plugin.getStateLocation();
			File configDir = configPath.toFile();
			File[] fileList = configDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(CONFIG_FILE_EXT);
				}
			});
			
			for (int f = 0; f < fileList.length; f++) {
				File srcFile = fileList[f];
				try {
					IServerConfig config = loadServerConfig(srcFile);
					if (updateProjectMap(config)) {
						updateConfigMaps(config);
					}
				} catch (Exception ex) {
					ConfigPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", 0, "Could not load configuration file '" + srcFile.getName() + "'.", ex));
				}
			}
			
			initComplete = true;
		} catch (Exception ex) {
			Status status = new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", 0, "Could not initialize configuration map.", ex);
			ConfigPlugin.getDefault().getLog().log(status);
		}
	}
	
	/**
	 * Update the project map for the specified configuration.
	 * @param config the server configuration.
	 * @return true if the project map was updated, else false.
	 * @throws Exception 
	 */
	private boolean updateProjectMap(final IServerConfig config) throws Exception {
		IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		if (projects == null) {
			return false;
		}
		
		for (IProject project : projects) {
			if (!project.isOpen()) {
				// skip unopened projects
				continue;
			}
			// check if the settings file exists
			IFile file = project.getFile(SETTINGS_FILE);
			if (file == null || !file.exists()) {
				continue;
			}
			String serverConfigID = getServerConfigID(project);
			if (serverConfigID == null) {
				continue;
			}
			// get server configuration id and check if it's the same
			if (config.getID().equals(serverConfigID)) {
				configProjectMap.put(serverConfigID, project.getName());
				// we already have found a match, so no need going through all projects.
				return true;
			}
		}
		
		// no match was found
		return false;
	}
	
	/**
	 * Get the display name for the specified configuration.
	 * @param config the configuration.
	 * @return the display name.
	 */
	public String getDisplayName(IServerConfig config) {
		if (config == null ||
			config.getHost() == null || config.getHost().isEmpty() ||
			config.getLoginDomain() == null || config.getLoginDomain().isEmpty() ||
			config.getUserName() == null || config.getUserName().isEmpty()) 
		{
			return "";
		}

		String projectName = configProjectMap.get(config.getID()); 
		if (projectName == null || projectName.isEmpty()) {
			// no -> simply return host name
			projectName = config.getHost();
		}

		// build and return the display name
		return projectName + " (" + config.getUserName() + "@" + config.getLoginDomain() + ")" ;
	}
	
	/**
	 * Get the project for the specified configuration.
	 * @param config the configuration.
	 * @return the project, or null if the configuration is not associated with any.
	 */
	public IProject getProject(IServerConfig config) {
		if (config.getID() == null || config.getID().isEmpty()) {
			return null;
		}
		
		String projectName = configProjectMap.get(config.getID());
		if (projectName == null || projectName.isEmpty()) {
			return null;
		}
		
		// get the configured server project
		IProject project = 
			ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		return project;
	}

	/**
	 * Set the project for the specified configuration.
	 * @param config the configuration.
	 * @param project the project to link to.
	 */
	public void setProject(IServerConfig config, IProject project) {
		if (config == null || project == null) {
			return;
		}
		configProjectMap.put(config.getID(), project.getName());
	}
	
	public void saveServerConfig(IProject project, IServerConfig serverConfig) throws CoreException {
		// save in system area
		saveServerConfig(serverConfig);
		
		// project empty, so we are done here, use only system configuration
		if (project == null || !project.isAccessible()) {
			return;
		}

		// save a link to the project in the settings file
		Properties props = new Properties();
		props.setProperty("configid", serverConfig.getID());

		IFile file = project.getFile(SETTINGS_FILE);

		ByteArrayOutputStream os = null;
		ByteArrayInputStream is = null;
		try {
			os = new ByteArrayOutputStream();
			props.store(os, "UX Studio Generated File: DO NOT EDIT");
			is = new ByteArrayInputStream(os.toByteArray());

			// check if we need to create or update the file
			if (!file.exists()) {
				// create new in workspace
				file.create(is, true, null);
			} else {
				// update workspace file, except if no change
				String id = getServerConfigID(project);

				if (id == null || !id.equals(serverConfig.getID())) {
					file.setContents(is, true, false, null);
				}
			} 			
		} catch (Exception ex) {
			String debugName = getDefault().getDisplayName(serverConfig);
			throw new CoreException( 
				new Status(IStatus.ERROR, 
					"com.dralelor.studio.serversupport", 
					0, 
					"Could not save server configuration file for '" + debugName + "'", 
					ex));
		} finally {
			try {
				os.close();
			} catch (Exception ignore2) {
			}
			try {
				is.close();
			} catch (Exception ignore2) {
			}
		}
	}

	/**
	 * Get the server configuration id linked to the specified project.
	 * 
	 * @param project the project.
	 * @return the server configuration id, or null if not found.
	 * @throws Exception
	 */
	private String getServerConfigID(IProject project) throws Exception {
		InputStream is = null;
		
		try {
			IFile file = project.getFile(SETTINGS_FILE);
			if (!file.exists()) {
				return null;
			}
			Properties props = new Properties();
			is = file.getContents();
			props.load(is);
			return (String) props.get("configid");
		} finally {
			try {
				is.close();
			} catch (Throwable th) {
			}
		}
	}
	/**
	 * Returns the server configuration associated to the specified project.
	 * 
	 * @param project
	 *            the project.
	 * @return the server configuration, or null if none is linked to the
	 *         project.
	 * @throws CoreException if the lookup fails
	 */
	public IServerConfig getServerConfig(IProject project) throws CoreException {
		if (project == null) {
			return null;
		}
		try {
			String id = getServerConfigID(project);
			if (id == null)
				return null;
			
			// get the proper server configuration
			return getServerConfig(id);
		} catch (Exception ex) {
			throw new CoreException( 
					new Status(IStatus.ERROR, 
						"com.dralelor.studio.serversupport", 
						0, 
						"Could not locate server configuration file for '" 
					    + project.getName() + "'", 
					    ex));
		}
	}
	
	/**
	 * Save the server configuration to a properties file.
	 * The location of the file is the system work area.
	 * It also adds it to the in-memory config and expiry map.
	 * 
	 * @param config the server configuration.
	 * @throws CoreException if save fails
	 */
	private void saveServerConfig(IServerConfig config) throws CoreException {
		String debugName = getDisplayName(config);
		
		// get the destination system file
		ConfigPlugin plugin = ConfigPlugin.getDefault();
		IPath configPath = plugin.getStateLocation();
		IPath fullPath = configPath.append(config.getID() + CONFIG_FILE_EXT);
		File destFile = fullPath.toFile();
		
		// create the file if does not exist
		if (destFile == null || !destFile.exists()) {
			try {
				destFile.getParentFile().mkdirs();
				destFile.createNewFile();
			} catch (IOException ex) {
				// error
				throw new CoreException( 
					new Status(IStatus.ERROR, 
						"com.dralelor.studio.serversupport", 
						0, 
						"Could not create configuration file for '" + debugName + "': ", 
						ex));
			}
		}
		
		// write to the file
		FileOutputStream os = null;
		try {
			Properties props = toProperties(config, true);
			os = new FileOutputStream(destFile, false);
			props.storeToXML(os, "saving");
		} catch (Exception ex) {
			throw new CoreException( 
					new Status(IStatus.ERROR, 
						"com.dralelor.studio.serversupport", 
						0, 
						"Could not save configuration file contents for '" 
					    + debugName + "'", 
					    ex));
		} finally {
			try {
				os.close();				
			} catch (Exception ignore) {
			}
		}

		// remove allocated id
		this.allocatedIDMap.remove(config.getID());
		
		// update the config maps
		IServerConfig tmpConfig = this.configMap.get(config.getID());
		if (tmpConfig == null) {
			updateConfigMaps(config);
		}
	}

	public void resetExpiry() {
		passwordExpiry = BeehiveOptions.getInt("com.dralelor.studio.options.server.connectionPasswordExpiry");
		// reset all server config expiries
		for (String configID : configExpiryMap.keySet()) {
			configExpiryMap.put(configID, System.currentTimeMillis() + passwordExpiry);
		}
	}
	
	public void resetExpiry(IServerConfig serverConfig) {
		passwordExpiry = BeehiveOptions.getInt("com.dralelor.studio.options.server.connectionPasswordExpiry");
		// reset the expiry of the server config
		configExpiryMap.put(serverConfig.getID(), System.currentTimeMillis() + passwordExpiry);
	}
	
	/**
	 * Verify if the saved password has expired.
	 * If expired, the password is reset to null.
	 * 
	 * @param config the server confg to verify.
	 */
	private void verifyExpiry(IServerConfig config) {
		Long expiry = System.currentTimeMillis();
		Long checkExpiry = configExpiryMap.get(config.getID());
		
		if (expiry >= checkExpiry) {
			// clear passwords
			config.setPassword(null);
			config.setKeystorePassword(null);
		}
	}
	
	/**
	 * Update the config map with the specified configuration.
	 * It also adds it to an expiry map which is used to 
	 * determine how long a selected password can be maintained
	 * in memory.
	 * 
	 * @param config the configuration.
	 */
	private void updateConfigMaps(IServerConfig config) {
		// get the password expiry from the options
		passwordExpiry = BeehiveOptions.getInt("com.dralelor.studio.options.server.connectionPasswordExpiry");
		
		// store config and expiry for it's ID
		configMap.put(config.getID(), config);
		configExpiryMap.put(config.getID(), System.currentTimeMillis() + passwordExpiry);
	}
	
	/**
	 * Load the properties contained in the specified file, 
	 * and build a server configuration from it.
	 * 
	 * @param srcFile the source file.
	 * @return the server configuration.
	 * @throws CoreException if load fails
	 */
	private IServerConfig loadServerConfig(File srcFile) throws CoreException {
		FileInputStream is = null;
		try {
			Properties props = new Properties();
			is = new FileInputStream(srcFile);
			props.loadFromXML(is);

			// convert the properties to a valid ServerConfig object
			ServerConfig config = ServerConfig.fromProperties(props);
			
			// set the server id
			config.setID(getServerID(srcFile.getName()));

			return config;
		} catch (Exception ex) {
			throw new CoreException( 
				new Status(IStatus.ERROR, 
					"com.dralelor.studio.serversupport", 
					0, 
					"Could not load configuration file for '" 
				    + getServerID(srcFile.getName()) + "'", 
				    ex));
		} finally {
			try {
				is.close();
			} catch (Exception ignore) {
			}
		}
	}
	
	private String getServerID(String fileName) {
		return fileName.substring(0, fileName.indexOf(CONFIG_FILE_EXT));
	}
	
	/**
	 * Generate a unique server ID, based on a random long value.
	 * 
	 * @return a unique server ID.
	 */
	private String generateServerID() {
		if (random == null) {
			random = new Random();
		}
		String id = null;
		
		// get the system configuration folder
		ConfigPlugin plugin = ConfigPlugin.getDefault();
		IPath configPath = plugin.getStateLocation();
		
		do {
			// generate random id (positive only)
			long rndLong = Math.abs(random.nextLong());
			id = "" + rndLong;
			IPath fullPath = configPath.append(id + CONFIG_FILE_EXT);

			// check if file exists already
			File file = fullPath.toFile();
			if ((file != null && !file.exists()) 
				// make sure we have no recent allocations either
				&& allocatedIDMap.get(id) == null) {
				// we've found a unique id
				break;
			}
		} while (true);

		// register the allocation
		allocatedIDMap.put(id, new Long(System.currentTimeMillis()));
		
		return id;
	}
	
	/**
	 * Create a new server configuration, which 
	 * has to be saved before it's usable.
	 * 
	 * @return the new server configuration.
	 */
	public IServerConfig createServerConfig() {
		// create a new server config
		ServerConfig config = new ServerConfig(generateServerID());
		// and make sure it's part of the system config map
		updateConfigMaps(config);
		return config;
	}

	/**
	 * Create an initial server configuration, which 
	 * has to be saved before it's usable.
	 * 
	 * @param project the project being converted
	 * @param configFolder not used
	 * @return the upgraded server configuration.
	 * @throws CoreException
	 */
	public IServerConfig upgradeServerConfig(IProject project, String configFolder) throws CoreException {
		IFile settingsFile = null;
		InputStream is = null;
		ServerConfig config = null;
		
				
		Properties props = new Properties();
		
		try {
			settingsFile = project.getFile(SETTINGS_FILE);
			is = settingsFile.getContents(true);
			props.load(is);
			config = ServerConfig.fromProperties(props);
		} catch (Exception ex) {
			throw new CoreException( 
					new Status(IStatus.ERROR, 
						"com.dralelor.studio.serversupport", 
						0, 
						"Could not load server configuration file for '" + project.getName() + "': could not load properties", 
						ex));
		} finally {
			try {
				is.close();
			} catch (Exception ignore) {
			}
		}					

		// give the config the name of the project if not set yet.
		String id = config.getID();
		if (id == null || id.isEmpty()) {
			config.setID(project.getName());
		}
		
		return config;
	}
	
	/**
	 * Get the server configuration associated to the specified 
	 * server id.
	 * 
	 * @param id the server ID.
	 * @return the configuration.
	 * @throws CoreException 
	 */
	public IServerConfig getServerConfig(String id) throws CoreException {
				
		// verify if it is cached
		IServerConfig config = configMap.get(id);

		if (config != null) {
			verifyExpiry(config);
			return config;
		}
		
		// not cached yet, load from disk
		try {
			// get the destination system file
			ConfigPlugin plugin = ConfigPlugin.getDefault();
			IPath configPath = plugin.getStateLocation();
			IPath fullPath = configPath.append(id + CONFIG_FILE_EXT);
			
			File srcFile = fullPath.toFile();
			if ((srcFile == null) || (!srcFile.exists())) {
				return null;
			}
			
			config = loadServerConfig(srcFile);
		} catch (Exception ex) {
			throw new CoreException( 
					new Status(IStatus.ERROR, 
						"com.dralelor.studio.serversupport", 
						0, 
						"Could not load configuration file for '" 
					    + id + "'", 
					    ex));
		}

		// and populate the cache
		updateConfigMaps(config);
		
		return config;
	}

	/**
	 * Copy a server configuration to properties.
	 * 
	 * @param config the configuration to copy.
	 * @return the properties.
	 * @throws CoreException if put to properties fails
	 */
	private Properties toProperties(IServerConfig config, boolean asXML) throws CoreException {
		return config.toProperties();
	}
	
	public CloseableHttpClient getHttpClient(IServerConfig config) throws CoreException {
		return getHttpClient(
				config.getHost(),
				config.getUserName(),
				config.getPassword(),
				config.getKeystoreLocation(),
				config.getKeystorePassword());	
	}
	
	public HttpHost getHttpHost(IServerConfig config) {
		return new HttpHost(config.getHost(), config.getPort(), HTTPS);
	}
	
	public void close(CloseableHttpClient httpClient, CloseableHttpResponse response) {
		try {
			response.close();
		} catch (Exception ex) {
		}
		try {
			httpClient.close();
		} catch (Exception ex) {
		}
	}
	public CloseableHttpClient getHttpClient(String hostname, String userName, String password, String keystorePath, String keystorePassword) throws CoreException {
		CloseableHttpClient client = null;
		
		try {
			RequestConfig requestConfig;
			HttpHost proxyHost = null;
			DefaultProxyRoutePlanner routePlanner = null;
			CredentialsProvider credentialsProvider;
			
			// Timeout is set in seconds by the user but used here in milliseconds
			connectionTimeout = BeehiveOptions.getInt("com.dralelor.studio.options.server.connectionTimeout") * 1000;
			
			ConfigPlugin.getLogger().log(IStatus.INFO, "Using timeout value (milliseconds): " + connectionTimeout);
			
			AuthScope authScope = new AuthScope(hostname, HTTPS_PORT);
			credentialsProvider = new BasicCredentialsProvider();
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(userName, password);
			credentialsProvider.setCredentials(authScope, credentials);
					
			// Set proxy on request config
			IProxyService proxyService = ConfigPlugin.getDefault().getProxyService();
			boolean globalProxiesEnabled = proxyService.isProxiesEnabled();
			boolean useSystemProxies = proxyService.isSystemProxiesEnabled();
			
			if(!globalProxiesEnabled) {
				requestConfig = RequestConfig.custom()
					.setConnectTimeout(connectionTimeout)
					.setSocketTimeout(connectionTimeout)
					.build();
			} else {
				// get proxy host from the system properties
				proxyHost = getProxyHost(useSystemProxies, hostname, credentialsProvider);
				routePlanner = (proxyHost != null) ? new DefaultProxyRoutePlanner(proxyHost) : null;
				requestConfig = RequestConfig.custom()
						.setConnectTimeout(connectionTimeout)
						.setSocketTimeout(connectionTimeout)
						.setProxy(proxyHost)
						.build();
			}			
			
			SocketConfig socketConfig = SocketConfig.custom()
					.setSoTimeout(connectionTimeout)
					.build();
			
			// create registry
			Registry<ConnectionSocketFactory> registry = createRegistry(createSocketFactory(keystorePath, keystorePassword), globalProxiesEnabled && proxyHost != null && HTTP.equals(proxyHost.getSchemeName()));
			
			// create the http client
			HttpClientBuilder builder = HttpClients.custom()
					.useSystemProperties()
					.setDefaultRequestConfig(requestConfig)
					.setDefaultSocketConfig(socketConfig)
					.setConnectionManager(new BasicHttpClientConnectionManager(registry))
					.setConnectionManagerShared(false)
					.setDefaultCredentialsProvider(credentialsProvider);
			
			if (globalProxiesEnabled) {
				client = builder.setRoutePlanner(routePlanner)
						 		.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy())
						 		.build();
			} else {
				client = builder.build();
			}				
			
		} catch (Exception ex) {
			Status status = new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", 0, "Could not create HTTP Client!", ex);
			throw new CoreException(status);
		}
		return client;
	}
	
	private HttpHost getProxyHost(boolean useSystemProxies, String host,  CredentialsProvider credentialsProvider){
		HttpHost proxyHost = null;
		String proxyHostname = null;
		int proxyPort = -1;
		String proxyUserName = null;
		String proxyPassword = null;
		String proxyScheme = null;
		
		String proxyHostnameHttp = System.getProperty("http.proxyHost");
		Integer proxyPortHttpObject =  Integer.getInteger("http.proxyPort");
		int proxyPortHttp = proxyPortHttpObject != null ? proxyPortHttpObject.intValue() : -1;
		String proxyUserNameHttp = System.getProperty("http.proxyUserName");
		String proxyPasswordHttp = System.getProperty("http.proxyPassword");
		
		String proxyHostnameHttps = System.getProperty("https.proxyHost");
		Integer proxyPortHttpsObject =  Integer.getInteger("https.proxyPort");
		int proxyPortHttps = proxyPortHttpsObject != null ? proxyPortHttpsObject.intValue() : -1;
		String proxyUserNameHttps = System.getProperty("https.proxyUserName");
		String proxyPasswordHttps = System.getProperty("https.proxyPassword");
		
		boolean hasProxyHostHttp = proxyHostnameHttp != null && proxyHostnameHttp.trim().length() > 0 && proxyPortHttp != -1;
		boolean hasProxyHostHttps = proxyHostnameHttps != null && proxyHostnameHttps.trim().length() > 0 && proxyPortHttps != -1;		
		
		String nonProxyHostnames = System.getProperty("http.nonProxyHosts");
		if(ConfigPlugin.getDefault().isDebugging("proxy"))
			ConfigPlugin.getLogger().log(IStatus.INFO, "Non-proxy hosts: " + nonProxyHostnames);

		boolean isNonProxyHost = isTargetHostNonProxy(nonProxyHostnames, host);
		
		// Use HTTPS proxy settings if available.
		if(!isNonProxyHost){
			if (hasProxyHostHttps) {
				proxyHostname = proxyHostnameHttps;
				proxyPort = proxyPortHttps;
				proxyUserName = proxyUserNameHttps;
				proxyPassword = proxyPasswordHttps;
				proxyScheme = HTTPS;
			} else if (hasProxyHostHttp) {
				proxyHostname = proxyHostnameHttp;					
				proxyPort = proxyPortHttp;
				proxyUserName = proxyUserNameHttp;
				proxyPassword = proxyPasswordHttp;
				proxyScheme = HTTP;				
			} 
			
			if(proxyHostname != null && proxyHostname.length() > 0){
				if(ConfigPlugin.getDefault().isDebugging("proxy"))
					ConfigPlugin.getLogger().log(IStatus.INFO, 
						"Initializing proxy for host '" + proxyHostname + "' and port '" + proxyPort + "'" + " and scheme '" + proxyScheme + "'");
				proxyHost = new HttpHost(proxyHostname, proxyPort, proxyScheme);
				setProxyAuth(credentialsProvider, proxyHostname, proxyPort, proxyUserName, proxyPassword);
			}				
		} 
		
		return proxyHost;
	}
	
	private boolean isTargetHostNonProxy(String nonProxyHostnames, String host){
		boolean isNonProxyHost = false;
		if(nonProxyHostnames != null){
			String[] exclusions = nonProxyHostnames.split("\\|");
		    for (String exclusion : exclusions) {
		    	if(exclusion != null && exclusion.equalsIgnoreCase(host)){
		    		isNonProxyHost = true;
		    		break;
		    	}
		    	
		    }
		}
		
		return isNonProxyHost;
	}
	
	private void setProxyAuth(CredentialsProvider credentialsProvider, String hostname, int proxyPort, String userName, String password){
		if(userName != null && userName.trim().length() > 0){
			if(ConfigPlugin.getDefault().isDebugging("proxy"))
				ConfigPlugin.getLogger().log(IStatus.INFO,"Initializing proxy for user '" + userName + "'");
			AuthScope authScope = new AuthScope(hostname, proxyPort);
			UsernamePasswordCredentials creds = new UsernamePasswordCredentials(userName, password);
			credentialsProvider.setCredentials(authScope, creds);
		}
	}	

    private static final String[] supportedCipherSuites = null;
    
	private SSLConnectionSocketFactory createSocketFactory(String keystorePath, String keystorePassword) throws Exception {
    	SSLContext ctx = createSSLContext(keystorePath, keystorePassword);
    	String[] supportedTLSVersion = {"TLSv1.2"};
    	return new SSLSocketFactory(ctx, supportedTLSVersion, supportedCipherSuites, NotifyingHostNameVerifier.getInstance());
    }
    
    private SSLContext createSSLContext(String keystorePath, String keystorePassword) throws Exception {
    	KeyManager[] keyManagers = null;
    	KeyStore keystore = null;
    	// if a certificate is used, extract the key managers
		if ((keystorePath != null) && (keystorePath.trim().length() > 0) 
			&& (keystorePassword != null) && (keystorePassword.trim().length() > 0)) {
			File keystoreFile = new File(keystorePath);
			keystore = KeyStore.getInstance("pkcs12");
			try (final InputStream is = new FileInputStream(keystoreFile)) {
				keystore.load(is, keystorePassword.toCharArray());			    
			}
		    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	    	keyManagerFactory.init(keystore, (keystorePassword != null) ? keystorePassword.toCharArray() : null);
	    	keyManagers = keyManagerFactory.getKeyManagers();
		} 
	    TrustManager[] trustManagers = new TrustManager[1];
	    trustManagers[0] = NotifyingTrustManager.getInstance(keystore);
	    SSLContext sc = SSLContexts.custom().build();
        sc.init(keyManagers, trustManagers, null);
        return sc;
    }
    
    private  Registry<ConnectionSocketFactory> createRegistry(SSLConnectionSocketFactory sslSocketFactory, boolean createHttpSocket) {
    	RegistryBuilder builder = RegistryBuilder.<ConnectionSocketFactory>create().register(HTTPS, sslSocketFactory);
    	if (createHttpSocket) {
    		builder = builder.register(HTTP, PlainConnectionSocketFactory.getSocketFactory());
    	}
    	return builder.build();
    }
    
	public Status validateConnection(IServerConfig serverConfig) {
		HttpHead request = null;
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try {
			httpClient = getHttpClient(serverConfig);
			request = new HttpHead(getCatridgeVersionsDirUrl(serverConfig));
			response = httpClient.execute(getDefault().getHttpHost(serverConfig), request);
			int statusCode = response.getStatusLine().getStatusCode();
			// accept anything in the 200 range
			if (statusCode >= HttpStatus.SC_OK && statusCode <= 299) { 
				return null;
			} else {
				return new Status(IStatus.ERROR, ConfigPlugin.getDefault().getBundle().getSymbolicName(), statusCode, "HTTP status code " + statusCode + " when connecting to server.", null);
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, ConfigPlugin.getDefault().getBundle().getSymbolicName(), 0, ex.getMessage(), ex);
		} finally {
			close(httpClient,response);
			if (request!=null) request.releaseConnection();
		}
	}

	public Status validateUploadStagingDirectory(IServerConfig serverConfig) {
		HttpHead request = null;
		CloseableHttpClient httpClient = null;
		CloseableHttpResponse response = null;
		try {
			httpClient = getHttpClient(serverConfig);
			request = new HttpHead(getCartridgeTargetDirUrl(serverConfig));
			response = httpClient.execute(getDefault().getHttpHost(serverConfig), request);
			int statusCode = response.getStatusLine().getStatusCode();
			// accept anything in the 200 range
			if (statusCode >= HttpStatus.SC_OK && statusCode <= 299) { 
				return null;
			} else {
				if (statusCode == HttpStatus.SC_NOT_FOUND) {
					return new Status(IStatus.ERROR, ConfigPlugin.getDefault().getBundle().getSymbolicName(), statusCode, "Could not locate the target directory on server.", null);
				} else {
					return new Status(IStatus.ERROR, ConfigPlugin.getDefault().getBundle().getSymbolicName(), statusCode, "HTTP status code " + statusCode + " when connecting to server.", null);
				}
			}
		} catch (Exception ex) {
			return new Status(IStatus.ERROR, ConfigPlugin.getDefault().getBundle().getSymbolicName(), 0, ex.toString(), ex);
		} finally {
			getDefault().close(httpClient,response);
			if (request!=null) request.releaseConnection();
		}
	}

	public String getCatridgeVersionsDirUrl(IServerConfig serverConfig) {
		return "https://" + serverConfig.getHost() + "/on/dralelor.servlet/webdav/" + serverConfig.getLoginDomain() + "/cartridges/";
	}

	public String getCartridgeTargetDirUrl(IServerConfig serverConfig) throws CoreException {
		String targetDir = serverConfig.getTargetDir() ;
		if (targetDir == null || targetDir.isEmpty()) {
			throw ConfigPlugin.createException("Upload staging directory not valid. Please change upload staging directory.", null);
		}
		return getCatridgeVersionsDirUrl(serverConfig) + targetDir + "/";
	}
	
	public String getMockDirUrl(IServerConfig serverConfig) {
		return "https://" + serverConfig.getHost() + "/on/dralelor.servlet/WFS/Studio/" + serverConfig.getLoginDomain() + "/mock";
	}
	
	public String getWSAPIUrl(IServerConfig serverConfig, IPath path) {		 		
		
		IPath modifiedPath = path.removeLastSegments(1);
		IPath apiPath = null;
		String URLTag = null;
		
		if(modifiedPath.toString().equals("webreferences")) {
			URLTag = "webrefgen";
		} else {
			URLTag = "webrefgen2";
		}
		
		String name = path.lastSegment().toString();
		String majorVersion = name.substring(0, name.indexOf("."));
		
		modifiedPath = new Path(URLTag);
		
		if(URLTag.equals("webrefgen")) {
			apiPath = modifiedPath.append("webreferences").append(majorVersion);
		} else {
			apiPath = modifiedPath.append(majorVersion);
		}
		return "https://" + serverConfig.getHost() + "/on/dralelor.servlet/WFS/StudioWS/" + serverConfig.getLoginDomain() + "/" + apiPath.toString() + "/" + majorVersion + ".api.zip";
	}
	
	public String[] getCartridgeVersionDirectoryNames(IServerConfig serverConfig) throws CoreException {
		try {
			return WebDavUtil.getCartridgeVersionDirectoryNames(serverConfig);
		} catch (CoreException ex) {
			throw ex;
		}
	}
	
	public String getActiveVersionDirectoryName(IServerConfig serverConfig) throws CoreException {
		try {
			return WebDavUtil.getActiveVersionDirectoryName(serverConfig);
		} catch (CoreException ex) {
			throw ex;
		}
	}
	
	public boolean versionDirExists(IServerConfig serverConfig, String versionDirectoryName) throws CoreException {
		try {
			return WebDavUtil.versionDirExists(serverConfig, versionDirectoryName);
		} catch (CoreException ex) {
			throw ex;
		}
	}
	
	public boolean updatePasswordIfNecessary(final IServerConfig serverConfig, final IProject project, final Display display, String bundleSymbolicName ) throws CoreException {
		
		if(showUpdateServerConfigurationDialog(serverConfig, project, display, bundleSymbolicName, "Update Server Password")){
			ConfigMgr.getDefault().getServerConfig(project);     
	        return true;     
		}
		  
		return false;
	}
	
	public static boolean isPasswordValid(IServerConfig serverConfig) {
		String pass = serverConfig.getPassword();
		if (pass == null || pass.trim().length() == 0)
			return false;
		else
			return true;
	}
	
	public static boolean showUpdateServerConfigurationDialog(final IServerConfig serverConfig, final IProject project, final Display display, final String bundleSymbolicName ) {
		return showUpdateServerConfigurationDialog(serverConfig, project, display, bundleSymbolicName, null);
	}
	
	public static boolean showUpdateServerConfigurationDialog(final IServerConfig serverConfig, final IProject project, final Display display, final String bundleSymbolicName, String title ) {
		
		boolean result = false;
		
		final IServerConfig newServerConfig = (IServerConfig) serverConfig.clone();
		ServerConnectionDialog dialog = null;
		
		if(title != null && !title.isEmpty()) {
			dialog = new ServerConnectionDialog(newServerConfig, display.getActiveShell(), title, project != null ? project.getName() : null);
		} else {
			dialog = new ServerConnectionDialog(newServerConfig, display.getActiveShell());
		}
		
		
		if (dialog.open() == Dialog.OK) {
			result = true;
			try {
				// make sure we save in a workspace runnable (triggers listeners & builders)
				IWorkspace workspace = ResourcesPlugin.getWorkspace();

				workspace.run(new IWorkspaceRunnable() {
					public void run(IProgressMonitor monitor) throws CoreException {
						newServerConfig.copyTo(serverConfig); // make sure the original server config has the updated values
						ConfigMgr.getDefault().saveServerConfig(project, serverConfig);
					}
				}, null);
				getDefault().resetExpiry(serverConfig);
			} catch (CoreException e) {
				// show an error
        		final Status status = new Status(IStatus.ERROR, bundleSymbolicName, 0, e.getMessage(), e);
                display.asyncExec(new Runnable() {
	                public void run(){
	                	ErrorDialog.openError(display.getActiveShell(), 
	            	        "Save Error", "An error occurred while saving the server configuration.", status, IStatus.ERROR);
	                }
                });
			}
		} 	
		return result;
	}
	
	public String getAPIVersion(IServerConfig serverConfig) {
		String newApiVersion = serverConfig.getAPIVersion();
		if(ConfigPlugin.getDefault().isDebugging("apiversion"))
			ConfigPlugin.getLogger().log(IStatus.INFO, "API Version requested for config: " + (serverConfig == null ? null : serverConfig.getHost() + ":" + serverConfig.getLoginDomain()));
		try {
			IRemoteBeehiveServerProvider[] providers = getRemoteServerProviders();
			for(int i = 0; i < providers.length; i++) {
				IRemoteBeehiveServerProvider provider = providers[i];
				IStudioService studioService = (IStudioService) provider.getRemoteBeehiveServer(serverConfig)
						.createRemoteBeehiveServerInstance(serverConfig).getService("StudioService");
				newApiVersion = studioService.getAPIVersionNumber(serverConfig.getTargetDir());
				
				// Take first from the list
				if(newApiVersion != null) {
					break;
				}
			}
			
		} catch (Throwable ex) {
			if(ConfigPlugin.getDefault().isDebugging("apiversion"))
				ConfigPlugin.getLogger().log(IStatus.INFO, "API Version exception occurred: " + ex.getMessage());
		}
		if(ConfigPlugin.getDefault().isDebugging("apiversion")) {
			String oldApiVersion = serverConfig.getAPIVersion();
			ConfigPlugin.getLogger().log(IStatus.INFO, "API Version new: " + newApiVersion);
			ConfigPlugin.getLogger().log(IStatus.INFO, "API Version old: " + oldApiVersion);
		}
		if (newApiVersion != null && !newApiVersion.equals(serverConfig.getAPIVersion())) {			
			try {
				serverConfig.setAPIVersion(newApiVersion);
				saveServerConfig(serverConfig);
			} catch (Throwable ex) {
				if(ConfigPlugin.getDefault().isDebugging("apiversion"))
					ConfigPlugin.getLogger().log(IStatus.INFO, "API Version exception occurred during save: " + ex.getMessage());
			}
		}
		return newApiVersion;
	}

	public IRemoteBeehiveServerProvider[] getRemoteServerProviders() {
		
		if(ConfigMgr.cachedRemoteServerProviders != null) {
			return ConfigMgr.cachedRemoteServerProviders;
		} else {
				IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.dralelor.studio.serversupport.remoteserverprovider");
			IExtension extensionList[] = extensionPoint.getExtensions();
			List<IRemoteBeehiveServerProvider> providerList = new ArrayList<IRemoteBeehiveServerProvider>();
			
			for(int i = 0, len = extensionList.length; i < len; i++) {
				IConfigurationElement configElements[] = extensionList[i].getConfigurationElements();
				for(int j = 0, len2 = configElements.length; j < len2; j++) {
					IRemoteBeehiveServerProvider	rp = getRemoteServerProvider(configElements[j]);
					
					if(rp != null) {
						providerList.add(rp);
					}
				}
			}
			
			ConfigMgr.cachedRemoteServerProviders = providerList.toArray(new IRemoteBeehiveServerProvider[providerList.size()]);
			return ConfigMgr.cachedRemoteServerProviders;
		}	
	}
	
	private IRemoteBeehiveServerProvider getRemoteServerProvider(IConfigurationElement element) {
		IRemoteBeehiveServerProvider remoteServerProvider = null;
		try {
			Object obj = element.createExecutableExtension("class");
			if(obj instanceof IRemoteBeehiveServerProvider) {
				remoteServerProvider = (IRemoteBeehiveServerProvider)obj;
			}
		} catch(CoreException ex) {
			ex.printStackTrace();
		}
		
		return remoteServerProvider;
	}
	
	public void clearRemoteServerProvidersCache() {
		ConfigMgr.cachedRemoteServerProviders = null;
	}
	
	static class ServerConfigCleaner implements Runnable {
		boolean keepGoing = true;

		public void run() {
			while (keepGoing) {
				try {
					Thread.sleep(ID_LIFETIME);

					// delete the configurations marked for deletion
					Map<String, IServerConfig> map = getDefault().markedForDeletionMap;
					if (map.size() > 0) {
						synchronized (map) {
							Iterator<String> it = map.keySet().iterator();
							while (it != null && it.hasNext()) {
								ServerConfig serverConfig = (ServerConfig) map.get(it.next());
								getDefault().delete(serverConfig);
							}
						}
					}
				} catch (Exception ex) {
					// stop on any error
					keepGoing = false;
				}
			}
		}
	}	
	
	static class ServerConfigChangeListener implements IResourceChangeListener {

		public void resourceChanged(IResourceChangeEvent event) {
			switch (event.getType()) {
			case IResourceChangeEvent.POST_CHANGE:
				handleServerProjectChange(event);				break;
			}
		}
		
		private void handleServerProjectChange(IResourceChangeEvent event) {
			IResourceDelta rootDelta = event.getDelta();

			boolean isDeltaProject = (rootDelta.getKind() == IResourceDelta.CHANGED);

			IResourceDelta affected[] = null;
			
			if (isDeltaProject) {				
				affected = rootDelta.getAffectedChildren();
				for (int a = 0; a < affected.length; a++) {
					// only removed projects that were not moved or replaced are relevant
					if (affected[a].getKind() != IResourceDelta.REMOVED || 
						((affected[a].getFlags() & IResourceDelta.MOVED_TO) != 0) ||
						((affected[a].getFlags() & IResourceDelta.REPLACED) != 0)) {
						continue;
					}
					
					IResource resource = affected[a].getResource();
					if (resource != null) {
						IProject p = null;
						if (resource instanceof IProject) {
							p = (IProject) resource;
						}
						if (p != null) {
							IServerConfig serverConfig = null;
							try {
								// the settings file is already gone, so look up the config linked to the project name
								for (Map.Entry<String, String> entry : getDefault().configProjectMap.entrySet()) {
									if (p.getName().equals(entry.getValue())) {
										serverConfig = getDefault().getServerConfig(entry.getKey());
										break;
									}
								}
								if (serverConfig != null) {
									ConfigMgr.getDefault().delete(serverConfig);
								} else {
									ConfigPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", 0, "Could not delete configuration file for '" + p.getName() + "'", null));

								}
							} catch (Exception ex) {
								String debugName = (serverConfig == null) ? 
										p.getName() : 
										ConfigMgr.getDefault().getDisplayName(serverConfig);
								ConfigPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.dralelor.studio.serversupport", 0, "Could not delete configuration file for '" + debugName + "'", ex));
							}
						}
					}
				}				
			}
		}
	}
	
}
