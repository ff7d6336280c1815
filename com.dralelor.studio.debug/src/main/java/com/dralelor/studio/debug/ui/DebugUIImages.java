package com.dralelor.studio.debug.ui;

import com.dralelor.studio.debug.core.DebugCore;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * A class declaring Dralelor icons and images. The convenience methods
 * <code>get(anImageName)</code>, <code>get(anImageName, anOverlayName)</code> and
 * <code>get(anImageType, anImageName, anOverlayName)</code> can be used to obtain pre-registered images.
 * 
 */
public class DebugUIImages
{
	/**
	 * This is the prefix used by the one- and two-argument get overloads.
	 */
	public static final String	TYPE_COMMON								= ""; //$NON-NLS-1$

	public static final String	IMG_DRALELOR_TAB_ICON					= "remote_dralelor.gif"; //$NON-NLS-1$
	public static final String	IMG_DRALELOR_SERVICE_TAB_ICON			= "remote_dralelor_service.gif"; //$NON-NLS-1$
	public static final String	IMG_DRALELOR_PIPELINE_TAB_ICON		= "pipeline.gif"; //$NON-NLS-1$
	public static final String	IMG_DRALELOR_PARAMETERS_TAB_ICON		= "parameters.gif"; //$NON-NLS-1$
	public static final String	IMG_DRALELOR_SCRIPT_DEBUGGER_ICON		= "dw_script_debug.gif"; //$NON-NLS-1$
	public static final String	IMG_SCRIPT_BREAKPOINT					= "script_brkp_obj.png"; //$NON-NLS-1$
	public static final String	IMG_SCRIPT_BREAKPOINT_DISABLED			= "script_brkpd_obj.png"; //$NON-NLS-1$
	public static final String	IMG_SCRIPT_BREAKPOINT_INSTALLED			= "script_installed_ovr.png"; //$NON-NLS-1$

	/**
	 * Base URL of the bundle's icon folder.
	 */
	private static URL							iconBaseURL						= null;

	/**
	 * If this lookup fails, iconBaseURL stays null. Every makeIconFileURL call then throws
	 * MalformedURLException and create returns the missing-image descriptor.
	 */
	static
	{
		/** The icon path. */
		String	pathSuffix	= "icons/"; //$NON-NLS-1$

		try
		{
			iconBaseURL = DebugCore
					.getInstance()
					.getBundle()
					.getEntry(
							"/" + pathSuffix); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The image registry that keeps track of all registered images.
	 */
	private static ImageRegistry				imageRegistry					= null;
	/**
	 * This holds descriptors registered before the registry exists. They are copied into the
	 * registry on the first getImageRegistry call and the map is then dropped.
	 */
	private static HashMap<String, ImageDescriptor>	unintializeImageDescriptors	= null;

	private static ImageDescriptor create(String prefix, String name)
	{
		try
		{
			return ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
		}
		catch (MalformedURLException e)
		{
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	protected static ImageDescriptor createUninitializedImageDescriptor(String prefix, String name)
	{
		try
		{
			ImageDescriptor imageDesc = ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
			if (unintializeImageDescriptors == null)
			{
				unintializeImageDescriptors = new HashMap<String, ImageDescriptor>();
			}
			// The key is prefix plus name, the same key get() uses for an image without an
			// overlay.
			unintializeImageDescriptors.put(prefix + name, imageDesc);

			// Entries added after the registry exists stay in this map and are not copied into the
			// registry; the log line records that case.
			if (imageRegistry != null)
			{
				DebugCore.getLogger().log("Image registry already defined");
			}

			return imageDesc;
		}
		catch (MalformedURLException e)
		{
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	/**
	 * Returns an image corresponding to the arguments.
	 * 
	 * @param imgName image's name
	 * @return an image instance
	 */
	public static Image get(String imgName)
	{
		return get(TYPE_COMMON, imgName, null);
	}

	/**
	 * Returns an image corresponding to the arguments.
	 * 
	 * @param imgName image's name
	 * @param overlayName name of the overlay image, or <code>null</code>
	 * @return an image instance
	 */
	public static Image get(String imgName, String overlayName)
	{
		return get(TYPE_COMMON, imgName, overlayName);
	}

	/**
	 * Returns an image corresponding to the arguments.
	 * 
	 * @param type image's type, used as path prefix
	 * @param imgName image's name
	 * @param overlayName name of the overlay image, or <code>null</code>
	 * @return an image instance
	 */
	public static Image get(final String type, final String imgName, final String overlayName)
	{
		// A null or blank overlay name is treated as no overlay.
		if (overlayName == null || overlayName.trim().length() == 0)
		{
			
			// The registry builds the image from its descriptor on the first get, so the put below
			// is followed by a second get.
			Image img = getImageRegistry().get(type + imgName);
			if (null == img)
			{
				getImageRegistry().put(
						type + imgName,
						create(type, imgName));
				img = getImageRegistry().get(type + imgName);
			}

			return img;
		}
		else
		{
			// The key joins type, image name and overlay name. For type "x/", image "a.gif" and
			// overlay "b.gif" it is "x/a.gifb.gif".
			Image img = getImageRegistry().get(type + imgName + overlayName);
			if (null == img)
			{
				ImageDescriptor originalDesc = create(type, imgName);
				ImageDescriptor augumentDesc = create(type, overlayName);

				// The overlay is drawn at the left, below the base image.
				ImageDescriptor newImageDesc = new BeehiveImageDescriptor(
						originalDesc).addOverlayImage(
						augumentDesc,
						BeehiveImageDescriptor.LEFT,
						BeehiveImageDescriptor.BELOW);
				getImageRegistry().put(type + imgName + overlayName,
						newImageDesc);
				img = getImageRegistry().get(type + imgName + overlayName);
			}

			return img;
		}
	}

	/**
	 * Returns the image registry for this plugin. The image registry contains all images for the plugin's icons and
	 * views.
	 * 
	 * @return the image registry for this plugin
	 */
	static ImageRegistry getImageRegistry()
	{
		// The registry is bound to the standard display, so its images live as long as that
		// display.
		if (imageRegistry == null)
		{
			// Create the Image Registry
			imageRegistry = new ImageRegistry(DebugUI.getStandardDisplay());

			if (unintializeImageDescriptors != null)
			{
				for (String key : unintializeImageDescriptors.keySet())
				{
					imageRegistry.put(key, unintializeImageDescriptors.get(key));
				}

				unintializeImageDescriptors = null;
			}
		}

		return imageRegistry;
	}

	/**
	 * Returns the full URL to the icon with the specified <code>iconName</code>.
	 * 
	 * @param iconDirectoryPath directory within <code>iconBaseURL</code> to prepend to <code>iconName</code>
	 * @param iconName the short file name of the icon to be found
	 * @return the full URL to the icon
	 */
	private static URL makeIconFileURL(String iconDirectoryPath, String iconName) throws MalformedURLException
	{
		// A null base is reported as MalformedURLException so that callers take their fallback
		// path.
		if (iconBaseURL == null)
		{
			throw new MalformedURLException();
		}

		// The directory path is joined directly to the icon name, so a folder prefix must end in
		// '/'.
		StringBuffer buffer = new StringBuffer(iconDirectoryPath);
		buffer.append(iconName);

		return new URL(iconBaseURL, buffer.toString());
	}

	/**
	 * Sets the disabled, hover and enabled images of the action.
	 * 
	 * @param action the action which is to have its disabled and hover images set.
	 * @param directory The directory name containing the image files
	 * @param name the common name to use for all UI element. The image in the sub directory 'enabled/' will be set as enabled.
	 */
	private static void setImageDescriptors(IAction action, String directory, String name)
	{

		// for the disabled
		try
		{
			// Only a null base URL or a bad URL reaches the catch block; a missing file is not
			// detected here.
			ImageDescriptor id = ImageDescriptor.createFromURL(makeIconFileURL(directory + "disabled/", name)); //$NON-NLS-1$
			if (id != null)
			{
				action.setDisabledImageDescriptor(id);
			}
		}
		catch (MalformedURLException e)
		{
			// ok there isn't an image there
		}

		// now for the hover
		try
		{
			ImageDescriptor id = ImageDescriptor.createFromURL(makeIconFileURL(directory + "hover/", name)); //$NON-NLS-1$
			if (id != null)
			{
				action.setHoverImageDescriptor(id);
			}
		}
		catch (MalformedURLException e)
		{
			// ok there isn't an image there
		}

		// now for the enabled
		ImageDescriptor id = create(directory + "enabled/", name); //$NON-NLS-1$
		// Unlike the disabled and hover images, the enabled image is always set, falling back to
		// the missing-image descriptor.
		action.setImageDescriptor(id);
	}

	/**
	 * Convenience method to add the action's images.
	 * 
	 * @param action the action which is to have its images set.
	 * @param name the common name to use for all UI element. The image in the sub directory 'enabled/' will be set as enabled.
	 */
	public static void setActionImageDescriptors(IAction action, String name)
	{
		setImageDescriptors(action, "action/", name); //$NON-NLS-1$
	}
}
