package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelinePipeletNodeWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Workbench adapter for pipelet nodes with a web form; it adds the web form overlay to the node
 * icon.
 */
public class WebFormPipeletNodeWorkbenchAdapter extends CartridgePipelinePipeletNodeWorkbenchAdapter
{
	/**
	 * Image overlay
	 */
	public final static ImageDescriptor IMAGE_OVERLAY_WEBFORM = BeehivePlugin.getImageDescriptor("ovr/webform.gif");  //$NON-NLS-1$

	/**
	 * Returns the base image to which overlays are added
	 * @return ImageDescriptor
	 */
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement beehiveElement)
	{
		// The overlay is added only when the base descriptor supports overlays; otherwise the
		// plain image is returned.
		ImageDescriptor base = super.getBaseImageDescriptor(beehiveElement);
		// check whether the base descriptor supports overlays
		if(base instanceof BeehiveImageDescriptor)
		{
			((BeehiveImageDescriptor)base).addOverlayImage(IMAGE_OVERLAY_WEBFORM);
		}
		return base;
	}

	/**
	 * Gets the web form extension point element for the pipeline node
	 * @param element the element whose pipelet node holds the web form
	 * @return WebForm
	 */
	protected WebForm getWebForm(Object element)
	{
		return (WebForm)getPipeletNode(element).getExtensionElement(WebForm.EXTENSION_ID);
	}
}
