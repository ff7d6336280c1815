/*
 * Shows the controller registry in the tree with the fixed label "Controllers". Its icon is a
 * controller image with a folder overlay, and both descriptors are built once as static fields.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveGroupedDescribableWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CartridgeControllerRegistryWorkbenchAdapter extends BeehiveWorkbenchAdapter 
{
	public static final ImageDescriptor CONTROLLER_SCRIPT = BeehivePlugin.getImageDescriptor("controllers2.png");

	// The folder overlay sits at the right, above position on the controller image, so the icon
	// reads as a folder of controllers.
	public static final ImageDescriptor CONTROLLER_SCRIPT_FOLDER = new BeehiveImageDescriptor(CONTROLLER_SCRIPT).addOverlayImage(BeehiveGroupedDescribableWorkbenchAdapter.IMAGE_OVERLAY_FOLDER, 
                                                                                                                              BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE);

	@Override
	public String getLabel(Object o) 
	{
		// The label ignores its argument, so every registry shows the same text.
		return "Controllers";
	}

	@Override
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement element) 
	{
		return CONTROLLER_SCRIPT_FOLDER;
	}
}
