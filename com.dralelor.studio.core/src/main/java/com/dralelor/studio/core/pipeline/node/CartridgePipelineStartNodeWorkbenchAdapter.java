/*
 * Supplies tree labels, icons and children for a pipeline start node in the workbench views. The
 * icon starts from a normal or error image chosen by node name and gains overlays from the
 * underlying start node's call and session modes. Children are the node's default path minus its
 * first element, preceded by a Parameters folder item when the node has start parameters.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.ui.viewsupport.TypedElementsBeehiveTreeItem;
import com.dralelor.studio.view.BeehiveImageDescriptor;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineStartNodeWorkbenchAdapter extends
		CartridgePipelineNodeWorkbenchAdapter {

	/**
	 * Dictionary icon with a folder overlay at the right-above position, shared by every
	 * Parameters tree item.
	 */
	private static ImageDescriptor PARAMETERS_IMAGE = new BeehiveImageDescriptor(
			BeehivePlugin.getImageDescriptor("dictionary.gif"))
			.addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/folder.gif"),
					BeehiveImageDescriptor.RIGHT, BeehiveImageDescriptor.ABOVE);

	public ImageDescriptor getBaseImageDescriptor(BeehiveElement describable) {
		CartridgePipelineStartNode node =(CartridgePipelineStartNode) getNode(describable);
		BeehiveImageDescriptor base= new BeehiveImageDescriptor(BeehivePlugin.getImageDescriptor(getBaseImageName(node)));
		// A null call mode gets no overlay; any value other than "public" marks the icon private.
		// Both overlays sit at the middle position.
		if (node.getDStartNode().getCallMode()!= null && !node.getDStartNode().getCallMode().equals("public")) {
			base.addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/private.gif"), BeehiveImageDescriptor.MIDDLE, BeehiveImageDescriptor.MIDDLE);
		}
		if ( (node.getDStartNode().getSessionMode() != null) && node.getDStartNode().getSessionMode().equals("persistent")) {
			base.addOverlayImage(BeehivePlugin.getImageDescriptor("ovr/persistent.gif"), BeehiveImageDescriptor.MIDDLE, BeehiveImageDescriptor.MIDDLE);
		}

		return base;
	}

	
	protected String getBaseImageName(CartridgePipelineStartNode node) {
		// Only the exact, case-sensitive name "Error" selects the error icon.
		return  node.getStartNodeName().equals("Error")
		? "element/pipeline_start_node_error.gif"
		: "element/pipeline_start_node.gif";

	}
	
	public String getLabel(Object o) {
		return ((CartridgePipelineStartNode) o).getStartNodeName();
	}

	public CartridgePipelineStartNode getCartridgePipelineStartNode(Object o) {
		return (CartridgePipelineStartNode) getNode(o);
	}
	
	protected Object[] getChildrenList(BeehiveElement describable) {
		int firstSkipElement= 0;
		CartridgePipelineStartNode cpsn = getCartridgePipelineStartNode(describable);
		BeehiveElement[] defaultPath= cpsn.getPipeline().getPipelineTool().getDefaultPath(cpsn);
		
		if (cpsn.getStartParameters().length != 0) {
			firstSkipElement ++;
			
		}

		// Example: a default path of 3 elements with parameters gives a 3-slot array, with
		// elements 1 and 2 copied to slots 1 and 2 and slot 0 holding the Parameters item; without
		// parameters the two elements fill slots 0 and 1.
		Object[] list= new Object[defaultPath.length+firstSkipElement-1];
		System.arraycopy(defaultPath, 1, list,  firstSkipElement, defaultPath.length-1);
		int i=0;
		if (cpsn.getStartParameters().length != 0) {
			TypedElementsBeehiveTreeItem parms= new TypedElementsBeehiveTreeItem("Parameters", cpsn, CartridgePipelineStartNodeParameter.class,"Parameters",  PARAMETERS_IMAGE);
			parms.setSortable(false);
			list[i]= parms;
			i++;
		}

		return list;
	}
	
	public boolean hasChildren(Object o) {
		CartridgePipelineStartNode cpsn = getCartridgePipelineStartNode(o);
		// Reports children when there is an outgoing default transition or at least one start
		// parameter, without computing the default path.
		if (cpsn.getOutDefaultTransition()!= null
				|| cpsn.getStartParameters().length != 0
				) {
			return true;
		}
		return false;
	}
	
	public Object getParent(Object o) {
		return getNode(o).getPipeline();
	}
	
	public String getDescription(Object o) {
		return super.getDescription(o);
	}
}
