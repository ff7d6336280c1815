/*
 * Labels text nodes with their localized Description text, cut to 80 characters plus "..." when
 * longer, so a 100-character text shows as 83 characters; the icon is fixed.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineTextNodeWorkbenchAdapter extends
		NonChildrenCartridgePipelineNodeWorkbenchAdapter {

	public ImageDescriptor getBaseImageDescriptor(BeehiveElement describable) {
		return BeehivePlugin.getImageDescriptor("pipeline_text_node.gif");
	}

	public String getLabel(Object o) {
		String label= getNode(o).getLocalizedString("Description").getText();
		if (label.length()>80) {
			label= label.substring(0, 80) + "...";
		}
		return label;
	}


}
