/*
 * Supplies the tree-view data for a single pipelet property: an icon derived from its group, input
 * and output settings, no children, and a parent category node built from the owning pipelet.
 * getBaseImageDescriptor picks the configuration or the property base image. It then adds overlays
 * that mark optional configuration values and the in and out sides of dictionary and session
 * properties.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipeletPropertyWorkbenchAdapter extends
		BeehiveDescribableWorkbenchAdapter
{

	/**
	 * The overlay images are loaded once, when the class is initialized.
	 */
	public static final ImageDescriptor IMAGE_OVERLAY_DICTIONARY_IN_OUT = BeehivePlugin
			.getImageDescriptor("ovr/in_out.gif");

	public static final ImageDescriptor IMAGE_OVERLAY_DICTIONARY_IN_OUT_LIGHT = BeehivePlugin
			.getImageDescriptor("ovr/in_out_light.gif");

	public static final ImageDescriptor IMAGE_OVERLAY_DICTIONARY_IN_OUT_STRONG = BeehivePlugin
			.getImageDescriptor("ovr/in_out_strong.gif");

	public static final ImageDescriptor IMAGE_OVERLAY_OPTIONAL = BeehivePlugin
			.getImageDescriptor("ovr/optional.gif");

	// BEGIN VIEW SUPPORT ////////////////////////////////////////////////////////////////////////
	/**
	 * Base image of the property with overlays for optional config values
	 * and for the input and output direction of dictionary and session properties.
	 */
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
	{
		BeehiveImageDescriptor imageDescriptor = null;    
		
		// The group must be non-null, because equals is called on it; "config" selects the
		// configuration image and any other value selects the property image.
		if (getPipeletProperty(element).getDProperty().getGroup().equals("config")) //$NON-NLS-1$
		{
			imageDescriptor = new BeehiveImageDescriptor(
					CartridgePipeletWorkbenchAdapter.IMAGE_PIPELET_CONFIGVALUE);

			// A null input counts as optional, so only an input of exactly "required" suppresses
			// the optional overlay.
			if (getPipeletProperty(element).getDProperty().getInput() == null
				|| !getPipeletProperty(element).getDProperty().getInput().equals("required"))
				imageDescriptor.addOverlayImage(IMAGE_OVERLAY_OPTIONAL);
		}
		else
		{
			imageDescriptor = new BeehiveImageDescriptor(
					CartridgePipeletWorkbenchAdapter.IMAGE_PIPELET_PROPERTY);

			// The in groups (dictionary-in, session-in and both inout groups) get a left overlay,
			// strong when input is "required" and light otherwise.
			if (getPipeletProperty(element).getDProperty().getGroup().equals("dictionary-in") //$NON-NLS-1$
			 || getPipeletProperty(element).getDProperty().getGroup().equals("dictionary-inout") //$NON-NLS-1$
			 || getPipeletProperty(element).getDProperty().getGroup().equals("session-in") //$NON-NLS-1$
			 || getPipeletProperty(element).getDProperty().getGroup().equals("session-inout")) //$NON-NLS-1$
			{
				if (getPipeletProperty(element).getDProperty().getInput() != null
					&& getPipeletProperty(element).getDProperty().getInput().equals(
						"required"))
					imageDescriptor.addOverlayImage(
						IMAGE_OVERLAY_DICTIONARY_IN_OUT_STRONG,
						BeehiveImageDescriptor.LEFT,
						BeehiveImageDescriptor.MIDDLE);
				else
					imageDescriptor.addOverlayImage(
						IMAGE_OVERLAY_DICTIONARY_IN_OUT_LIGHT,
						BeehiveImageDescriptor.LEFT,
						BeehiveImageDescriptor.MIDDLE);
			}

			// The out groups get a right overlay, strong only for output "guaranteed". Inout
			// groups pass both tests; e.g. "session-inout" with input "required" and no output
			// gets a strong left and a light right overlay. A group outside these lists keeps the
			// bare property image.
			if (getPipeletProperty(element).getDProperty().getGroup().equals("dictionary-out") //$NON-NLS-1$
			 || getPipeletProperty(element).getDProperty().getGroup().equals("dictionary-inout") //$NON-NLS-1$
			 || getPipeletProperty(element).getDProperty().getGroup().equals("session-out") //$NON-NLS-1$
			 || getPipeletProperty(element).getDProperty().getGroup().equals("session-inout")) //$NON-NLS-1$
			{
				if (getPipeletProperty(element).getDProperty().getOutput() != null
					&& getPipeletProperty(element).getDProperty().getOutput().equals(
						"guaranteed"))
					imageDescriptor.addOverlayImage(
						IMAGE_OVERLAY_DICTIONARY_IN_OUT_STRONG,
						BeehiveImageDescriptor.RIGHT,
						BeehiveImageDescriptor.MIDDLE);
				else
					imageDescriptor.addOverlayImage(
						IMAGE_OVERLAY_DICTIONARY_IN_OUT_LIGHT,
						BeehiveImageDescriptor.RIGHT,
						BeehiveImageDescriptor.MIDDLE);
			}
		}
		
		return imageDescriptor;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	protected Object[] getChildrenList(BeehiveElement element)
	{
		// Properties are leaves: no child list is returned, and hasChildren always answers false.
		return null;
	}

	public boolean hasChildren(Object element)
	{
		return false;
	}

	/**
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object element)
	{
		// The parent is a category node that createPropertyCategory builds on each call from the
		// owning pipelet and this property's category name.
		return CartridgePipeletWorkbenchAdapter.createPropertyCategory(
				getPipeletProperty(element).getPipelet(), getPipeletProperty(
						element).getCategoryName());
	}

	// END VIEW SUPPORT //////////////////////////////////////////////////////////////////////////

	// BEGIN UTILITY VALUES
	// /////////////////////////////////////////////////////////////////////////
	private CartridgePipeletProperty getPipeletProperty(Object object)
	{
		// This is a plain cast, so an element of any other type throws ClassCastException.
		return ((CartridgePipeletProperty) object);
	}

	/*-------------------------------------------------------*/
	//End class
	/*-------------------------------------------------------*/

}
