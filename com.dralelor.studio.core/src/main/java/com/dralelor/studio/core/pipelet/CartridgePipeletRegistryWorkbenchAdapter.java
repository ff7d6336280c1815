/*
 * Supplies the tree label, a folder icon and the children for a cartridge's pipelet registry. The
 * children are the registry's pipelets directly when grouping is off, and otherwise the inherited
 * grouped children.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveGroupedDescribableWorkbenchAdapter;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipeletRegistryWorkbenchAdapter extends BeehiveGroupedDescribableWorkbenchAdapter {

	/**
	 * The pipelet icon with the folder overlay placed at its upper right.
	 */
	public static final ImageDescriptor IMAGE_PIPELET_FOLDER =  new BeehiveImageDescriptor(CartridgePipeletWorkbenchAdapter.IMAGE_PIPELET).addOverlayImage(IMAGE_OVERLAY_FOLDER, BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE);
	@Override
	public String getLabel(Object toElement) {
		return "Pipelets";
	}

	@Override
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement toElement) {
		return IMAGE_PIPELET_FOLDER;
	}
	
	@Override
	protected Object[] getChildrenList(BeehiveElement toElement) {
		if (!isShowGroups())
			return ((CartridgePipeletRegistry)toElement).getPipelets();
		else
			return super.getChildrenList(toElement);
	}
}
