package com.dralelor.studio.serversupport.config;

import com.dralelor.studio.common.tools.PluginLogger;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class ConfigPlugin extends AbstractUIPlugin
{
	public final static String PLUGIN_ID = "com.dralelor.studio.serversupport";

	public final static String CONFIG_IMG_NAME = "icons/server_config.gif";

	/**
	 * The extension point id for remote server containers.
	 */
	public static final String REMOTE_SERVER_PROVIDERS_EXTENSION_POINT = PLUGIN_ID
			+ ".remoteserverprovider";

	// The shared instance
	private static ConfigPlugin plugin;
	public static final boolean trace= false;
	private final PluginLogger logger = new PluginLogger(PLUGIN_ID); 

	/**
	 * @param message the message
	 * @return a CoreException with status {@link IStatus#ERROR} using
	 * the bundle's symbolic name as plugin identifier
	 */
	public static CoreException createException(String message, Throwable cause){
		// Works only while the plugin is started. Before start or after stop the shared instance
		// is null and this throws NullPointerException.
		return new CoreException(new Status(IStatus.ERROR, plugin.getBundle()
				.getSymbolicName(), 0, message, cause));
	}

	/**
	 * The constructor
	 */
	public ConfigPlugin()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework .
	 * BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The shared instance is set only after the superclass start succeeds, so getDefault()
		// stays null if that start throws.
		plugin = this;
		// The tracker must be open before getProxyService is called. getService returns null while
		// no proxy service is registered.
		tracker = new ServiceTracker(getBundle().getBundleContext(),
				IProxyService.class.getName(), null);
		tracker.open();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The shared instance is cleared first, so getDefault(), getLogger() and createException
		// cannot be used for the rest of shutdown.
		plugin = null;
		tracker.close();
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ConfigPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *        the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		// Any throwable from loading is logged and replaced by the missing-image descriptor.
		// Logging it needs the plugin started.
		try
		{
			return imageDescriptorFromPlugin(PLUGIN_ID, path);
		}
		catch (Throwable t)
		{
			/* transform to an internal message */
			getDefault().getLog().log(
					new Status(IStatus.ERROR, PLUGIN_ID, 0,
							"Could not load image descriptor for file '"
									+ path + "'", t));
		}

		/* return missing descriptor */
		return ImageDescriptor.getMissingImageDescriptor();
	}

	/** Service tracker for the proxy service. */
	private ServiceTracker tracker;

	/**
	 * Returns the proxy service.
	 * 
	 * @return the proxy service.
	 */
	public IProxyService getProxyService()
	{
		return (IProxyService) tracker.getService();
	}
	
	/**
	 * Whether a particular debug trace is enabled or not.
	 *
	 * @param option
	 *            debug option identifier suffix
	 * @return boolean
	 */
	public boolean isDebugging(String option) {
		// For option "trace" the key is the bundle's symbolic name followed by "/debug/trace".
		String value=Platform.getDebugOption(getBundle().getSymbolicName() + "/debug/" + option);
		if(value==null)
			return false;
		else {
			// Surrounding spaces and case are ignored, so " TRUE " enables the option. Any other
			// value, or no value, leaves it disabled.
			return value.trim().equalsIgnoreCase("true");
		}
	}
	/**
	 * Provide a central logger for convenience.
	 */
	public final static PluginLogger getLogger() { return ConfigPlugin.getDefault().logger; }

}
