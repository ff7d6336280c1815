package com.dralelor.studio.debug.core;

import com.dralelor.studio.common.tools.MessageHandler;
import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServerProvider;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Plugin class for the debug core. The single instance publishes itself through a static field
 * when the platform constructs it.
 */
public class DebugCore extends Plugin
{
	public static final String PLUGIN_ID = "com.dralelor.studio.debug";
	
	// extension points
    public static final String REMOTE_SERVER_PROVIDERS_EXTENSION_POINT = "com.dralelor.studio.serversupport.remoteserverprovider";
	
	private final PluginLogger logger;
    private final MessageHandler messageHandler; 
    /**
     * Assigned only in the constructor. Until then getInstance returns null, and getLogger and
     * getMessageHandler fail.
     */
    private static DebugCore plugin;

    public static DebugCore getInstance()
    {
        return plugin;
    }
    
	public DebugCore()
	{
		super();	
        plugin = this;
        
		logger = new PluginLogger(PLUGIN_ID);

		// Remains null if the resource bundle is missing, and MessageHandler is then built with
		// null.
		ResourceBundle bundle = null;
		try {
		    // Bundle name is built from this package name plus the suffix DebugCoreResources.
		    bundle = ResourceBundle.getBundle(DebugCore.class.getPackage().getName() + '.' + "DebugCoreResources");
		}
		catch(MissingResourceException mre) {
            // no resource bundle available; continue without one
		}

        messageHandler = new MessageHandler(bundle);
	}
	
    /**
     * Returns the plugin logger.
     * 
     * @return The plugin logger.
     */
    public static final PluginLogger getLogger()
    {
        return getInstance().logger;
    }
    
    /** 
     * Return debug core resources message handler 
     * 
     * @return debug core resources message handler
     */
    public static final MessageHandler getMessageHandler() {
        return getInstance().messageHandler;
    }
    
    /**
     * Returns the array of all currently registered remote server providers.
     * 
     * @return the array of all currently registered remote server providers
     */
    public IRemoteBeehiveServerProvider[] getRemoteServerProviders() {

        // Queries the extension registry on every call. createExecutableExtension also creates new
        // provider instances each time.
        IExtensionRegistry r = Platform.getExtensionRegistry();
        IExtensionPoint ep = r.getExtensionPoint(REMOTE_SERVER_PROVIDERS_EXTENSION_POINT);
        IExtension[] extensions = ep.getExtensions();

        List<IRemoteBeehiveServerProvider> tmp = new ArrayList<IRemoteBeehiveServerProvider>();
        for(int i=0,l=extensions.length; i<l; i++) {
            IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
            for(int j=0,k=configurationElements.length; j<k; j++) {
                IRemoteBeehiveServerProvider remoteBeehiveServerProvider = getRemoteServerProvider(configurationElements[j]);
                // Elements that fail to instantiate, or that are not providers, are skipped rather
                // than aborting the scan.
                if(remoteBeehiveServerProvider != null) {
                    tmp.add(remoteBeehiveServerProvider);
                }
            }
        }

        return tmp.toArray(new IRemoteBeehiveServerProvider[tmp.size()]);
    }

    private IRemoteBeehiveServerProvider getRemoteServerProvider(
        IConfigurationElement configurationElement) {

        try {
            // The "class" attribute of the configuration element names the provider
            // implementation.
            Object ret = configurationElement.createExecutableExtension("class");
            if (ret instanceof IRemoteBeehiveServerProvider) {
                return (IRemoteBeehiveServerProvider) ret;
            }
        }
        catch (CoreException e) {
            // Failures are only printed, and the caller receives null.
            e.printStackTrace();
        }
        return null;
    }
        
    /**
     * Returns remote Beehive server implementation corresponding to the specified server configuration.
     * Returns <code>null</code> if no such remote Beehive server is found.
     * 
     * @param serverConfig server configuration
     * @return remote Beehive server implementation, or <code>null</code> if no such remote Beehive server is found
     */
    public IRemoteBeehiveServer getRemoteBeehiveServer(IServerConfig serverConfig) {
        
        // The first provider that returns a server wins, in registry order. If there are no
        // providers or none matches, the result is null.
        IRemoteBeehiveServer server = null;

        IRemoteBeehiveServerProvider[] providers = DebugCore.getInstance().getRemoteServerProviders();
        for(int i=0; i<providers.length; i++) {
            server = providers[i].getRemoteBeehiveServer(serverConfig);
            if(server != null) {
                break;
            }
        }

        return server;
    }

}
