/*
 * Gives stop nodes a fixed stop-node icon and labels them with the stop-node name, showing an
 * empty label when no name is stored.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DStopNode;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineStopNodeWorkbenchAdapter extends
		NonChildrenCartridgePipelineNodeWorkbenchAdapter {

	public ImageDescriptor getBaseImageDescriptor(
			BeehiveElement describable) {
		return BeehivePlugin.getImageDescriptor("pipeline_stop_node.gif");
	}
	
	public String getLabel(Object o) {
		String name = getDStopNode(o).getName();
		return name  != null ? name : "";
	}

	protected DStopNode getDStopNode(Object o) {
		return (DStopNode) getDNode(o);
	}
}
