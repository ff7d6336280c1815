/*
 * Bundle activator that keeps a static reference to itself from construction until stop, owns the
 * plugin's logger, and translates message keys through a lazily loaded resource bundle. Other
 * classes reach the logger and strings through the static accessors, which depend on that
 * reference being set.
 */
package com.dralelor.studio.tern;

import com.dralelor.studio.common.tools.PluginLogger;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TernPlugin extends AbstractUIPlugin 
{
	public static final String PLUGIN_ID = "com.dralelor.studio.tern";
	
	private final PluginLogger logger;
		
	// The shared instance
	private static TernPlugin plugin;
	
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor
	 */
	public TernPlugin()
	{
		super();
		logger = new PluginLogger(PLUGIN_ID);
		
		// Setting the shared instance in the constructor makes getDefault usable even before start
		// runs.
		plugin = this;
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
	}
	
	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void stop(BundleContext context) throws Exception 
	{
		super.stop(context);
		plugin = null;

		// Clearing the cache means a later restart loads the bundle afresh.
		resourceBundle = null;
	}
	
	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static TernPlugin getDefault() 
	{
		return plugin;
	}

	/**
	 * Returns the logger of this plugin.
	 */
	public static final PluginLogger getLogger()
	{
		return TernPlugin.getDefault().logger;
	}
	
	public static String getResourceString(String key) 
	{
		ResourceBundle bundle = TernPlugin.getDefault().getResourceBundle();
        try 
        {
        	// A missing bundle or key returns the key itself. For example, looking up "job.title"
        	// with no match shows "job.title" instead of failing.
        	return (bundle != null ? bundle.getString(key) : key);
        } 
        catch (MissingResourceException e) 
        {
               return key;
        }
	}
	
	/**
	 * Returns the plugin's resource bundle, or null if it is missing.
	 */
	public ResourceBundle getResourceBundle()
	{
		try
		{
			// The bundle is loaded once and cached. If loading fails, the field stays null and the
			// next call tries again.
			if (resourceBundle == null)
				resourceBundle = ResourceBundle.getBundle("com.dralelor.studio.tern.TernPluginResources");
		}
		catch (MissingResourceException x)
		{
			resourceBundle = null;
		}
		return resourceBundle;
	}
}
