/*
 * Plugin activator for remote server support. It holds the logger, the message handler, and a
 * lazily built map from configuration ID to RemoteBeehiveServer. The constructor registers the
 * singleton and loads the message bundle. getRemoteBeehiveServer builds the map from ConfigMgr on
 * first use and rebuilds it whenever an ID is missing. stop discards the map. Each rebuild creates
 * a fresh RemoteBeehiveServer for every configuration, replacing the earlier objects.
 */
package com.dralelor.studio.serversupport.remote;

import com.dralelor.studio.common.tools.MessageHandler;
import com.dralelor.studio.common.tools.PluginLogger;
import com.dralelor.studio.serversupport.config.ConfigMgr;
import com.dralelor.studio.serversupport.remote.server.RemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IRemoteBeehiveServer;
import com.dralelor.studio.serversupport.services.IServerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class BeehiveServerSupportRemote extends Plugin implements IAdaptable {
    public static final String PLUGIN_ID = "com.dralelor.studio.serversupport.remote";
    public static final String DEFAULT_SERVER_ID = PLUGIN_ID + ".defaultServerId";

    /**
     * Set in the constructor. getLogger and getMessageHandler read it without a null check, so
     * they work only after the plugin has been constructed.
     */
    private static BeehiveServerSupportRemote instance;
    /**
     * Volatile so that a map published by the synchronized readRemoteServers is seen by readers
     * that do not lock.
     */
    private volatile Map<String, RemoteBeehiveServer> remoteServers;
    private final PluginLogger logger;
    private final MessageHandler messageHandler;

    public static BeehiveServerSupportRemote getInstance() {
        return instance;
    }

    public static final PluginLogger getLogger() {
        return getInstance().logger;
    }

    public static final MessageHandler getMessageHandler() {
        return getInstance().messageHandler;
    }

    public boolean isDebugging(String option) {
        // For option "trace" the key is the bundle's symbolic name followed by "/debug/trace".
        final String flagName = getBundle().getSymbolicName() + "/debug/" + option;
        final String optionValue = Platform.getDebugOption(flagName);
        // Only "true", trimmed and in any case, turns the flag on. An unset option counts as
        // false.
        return optionValue == null ? false : optionValue.trim().equalsIgnoreCase("true");
    }

    /**
     * Follows the cause chain to the innermost exception. For example, a wrapper around an
     * IOException with message "refused" gives "refused (java.io.IOException)". A null message
     * shows as "null".
     */
    public static String getMessage(Throwable exc) {
        if (exc == null) {
            return null;
        }
        if (exc.getCause() != null) {
            return getMessage(exc.getCause());
        }
        StringBuffer msg = new StringBuffer(String.valueOf(exc.getMessage()));
        msg.append(" (");
        msg.append(exc.getClass().getName());
        msg.append(")");
        return msg.toString();
    }
    
	public BeehiveServerSupportRemote() {
		super();
        BeehiveServerSupportRemote.instance = this;

        logger = new PluginLogger(PLUGIN_ID);

        ResourceBundle messageResourceBundle;
        try {
            messageResourceBundle = ResourceBundle
                    .getBundle("com.dralelor.studio.serversupport.remote.messages");
        } catch (MissingResourceException e) {
            messageResourceBundle = null;
        }
        messageHandler = new MessageHandler(messageResourceBundle);

    }
	
    public IRemoteBeehiveServer getRemoteBeehiveServer(IServerConfig config)
    {
        if (config == null) {
            return null;
        }

        if (this.remoteServers == null) {
            readRemoteServers();
        }

        // A missing ID triggers a full rebuild. If ConfigMgr still has no such configuration, the
        // lookup below returns null.
        if ((IRemoteBeehiveServer) this.remoteServers.get(config.getID()) == null) {
            readRemoteServers();
        }

        return this.remoteServers.get(config.getID());
    }

    public IRemoteBeehiveServer[] getRemoteBeehiveServers()
    {
        // Expects the map to exist, meaning a getRemoteBeehiveServer call since start or since the
        // last stop.
        return remoteServers.values()
                .toArray(new IRemoteBeehiveServer[remoteServers.size()]);
    }
	
    /**
     * Synchronized so that rebuilds do not interleave. The finished map is assigned whole, so
     * readers never see a half-filled one.
     */
    private synchronized void readRemoteServers() {
        Map<String, RemoteBeehiveServer> servers = new HashMap<String, RemoteBeehiveServer>();

        IServerConfig[] configs = ConfigMgr.getDefault().getServerConfigs();

        for (int i = 0; i < configs.length; i++) {
            // If two configurations share an ID, the later one wins.
            servers.put(configs[i].getID(), new RemoteBeehiveServer());
        }
        this.remoteServers = servers;
    }
    
	public void stop(BundleContext bundleContext) throws Exception {
        super.stop(bundleContext);
        // After stop the field is null, so the next getRemoteBeehiveServer call rebuilds the map.
        if (remoteServers != null) {
            remoteServers.clear();
        }
        remoteServers = null;
	}
	
	public void start(BundleContext bundleContext) throws Exception {
	    super.start(bundleContext);
	}

    public Object getAdapter(Class adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }	
}
