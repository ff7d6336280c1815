package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DEndNode;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This is the workbench adapter for a Pipeline end node (DEndNode).
 */
public class CartridgePipelineEndNodeWorkbenchAdapter extends NonChildrenCartridgePipelineNodeWorkbenchAdapter
{
	/**
	 * This method gets the end node image as the base Bitmap for the end
	 * node.
	 */
	@Override
	public ImageDescriptor getBaseImageDescriptor( final BeehiveElement node )
	{
		// Every end node gets the same image, whatever its name.
		return BeehivePlugin.getImageDescriptor("pipeline_end_node.gif");
	}

	/**
	 * Get the external name of the end node.
	 */
	@Override
	public String getLabel( final Object node )
	{
		// get the name of the end node
		final String nodeName = getDEndNode(node).getName();

		// if name is valid, return it
		return nodeName != null ? nodeName : ""; //$NON-NLS-1$
	}

	protected DEndNode getDEndNode( final Object element )
	{
		// Assumes every element given to this adapter wraps a DEndNode.
		return (DEndNode) getDNode(element);
	}
}
