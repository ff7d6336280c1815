package com.dralelor.studio.debug.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * DebugUI bundle class.
 * 
 */
public class DebugUI
{
	/**
	 * The constructor also assigns this field, so any new DebugUI() replaces the instance that
	 * getInstance returns.
	 */
	private static DebugUI			plugin;

	/**
	 * The unique identifier constant of this plug-in.
	 */
	public static final String		PLUGIN_ID		= "com.dralelor.studio.debug"; //$NON-NLS-1$

	public static final String		DEBUG_MODEL_ID	= PLUGIN_ID;

	/** Resource bundle. */
	private ResourceBundle			resourceBundle;

	/**
	 * Returns the default plugin instance.
	 * 
	 * @return The default plugin instance
	 */
	public static DebugUI getInstance()
	{
		if (plugin == null)
		{
			plugin = new DebugUI();
		}

		return plugin;
	}

	/**
	 * Returns the String corresponding to the specified key.
	 * 
	 * @param key the key to find
	 * @return the corresponding String from the <code>ResourceBundle</code>, or the key itself if a corresponding
	 *         string didn't exist.
	 */
	public static String getResourceString(String key)
	{
		// A missing bundle and a missing key both fall back to the key itself, so callers always
		// get some text back.
		ResourceBundle bundle = DebugUI.getInstance().getResourceBundle();
		if (bundle == null)
		{
			return key;
		}
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Returns the workspace instance.
	 * 
	 * @return the workspace instance
	 */
	public static IWorkspace getWorkspace()
	{
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Default constructor
	 */
	public DebugUI()
	{
		// The instance is registered before the bundle is loaded, so it is set even when the
		// bundle lookup fails.
		plugin = this;

		// Get the resources bundle
		try
		{
			// A missing bundle is tolerated. resourceBundle then stays null and getResourceString
			// returns keys unchanged.
			resourceBundle = ResourceBundle.getBundle("com.dralelor.studio.debug.ui.DebugUIResources"); //$NON-NLS-1$ 
		}
		catch (MissingResourceException x)
		{
			resourceBundle = null;
		}
	}

	/**
	 * Returns the plugin's resource bundle
	 * 
	 * @return the plugin's resource bundle object
	 */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}

	/**
	 * Returns the active page from the active window of the workbench.
	 * 
	 * @return The active page, or <code>null</code>
	 */
	public static IWorkbenchPage getActivePage()
	{
		// This is null when no workbench window is active, for example when called from a non-UI
		// thread.
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null)
		{
			return window.getActivePage();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the shell from the active window of the workbench.
	 * 
	 * @return The active shell, or <code>null</code>
	 */
	public static Shell getActiveWorkbenchShell()
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null)
		{
			return window.getShell();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the active workbench window, or <code>null</code> if none
	 * 
	 * @return the active workbench window, or <code>null</code> if none
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow()
	{
		// PlatformUI.getWorkbench() throws IllegalStateException when the workbench is not
		// running. The window lookup returns null outside the UI thread.
		return getInstance().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the workbench.
	 * 
	 * @return the workbench
	 */
	public IWorkbench getWorkbench()
	{
		return PlatformUI.getWorkbench();
	}

	/**
	 * Returns the standard display to be used. The method first checks, if the thread calling this method has an
	 * associated display. If so, this display is returned. Otherwise the method returns the default display.
	 * 
	 * @return the display to be used
	 */
	public static Display getStandardDisplay()
	{

		// Display.getCurrent() is null outside a UI thread; Display.getDefault() then returns the
		// default display, creating it if needed.
		Display display = Display.getCurrent();
		if (display == null)
		{
			display = Display.getDefault();
		}

		return display;
	}

	/**
	 * Returns the image registry used by this UI plugin.
	 * 
	 * @return the image registry for this plugin
	 */
	protected ImageRegistry createImageRegistry()
	{
		// This delegates to the static registry in DebugUIImages, so all callers share one set of
		// images.
		return DebugUIImages.getImageRegistry();
	}
}
