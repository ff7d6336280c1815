/*
 * Presents a cartridge's script registry in the workbench under the fixed label Scripts, shown
 * with the script icon carrying a folder overlay.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveGroupedDescribableWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgeScriptRegistryWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
	public static final ImageDescriptor IMAGE_SCRIPT = BeehivePlugin.getImageDescriptor("dwscript.gif");
	/**
	 * The folder overlay is placed right and above on the base script image, and the composite is
	 * built once when the class loads.
	 */
	public static final ImageDescriptor IMAGE_SCRIPT_FOLDER = new BeehiveImageDescriptor(IMAGE_SCRIPT).
			addOverlayImage(BeehiveGroupedDescribableWorkbenchAdapter.IMAGE_OVERLAY_FOLDER, BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE);

	/* ****************************************** Workbench InterfaceAPI ****************************************** */

	public String getLabel(Object o)
	{
		// The label is the same for every object.
		return "Scripts";
	}

	public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
	{
		return IMAGE_SCRIPT_FOLDER;
	}
}
