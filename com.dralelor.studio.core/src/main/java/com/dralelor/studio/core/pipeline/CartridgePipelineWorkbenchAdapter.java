/*
 * Supplies the tree presentation of a pipeline: every element gets the pipeline image and is
 * reported as having children. The children are an optional grouping item for text nodes followed
 * by the start nodes, with public start nodes first and each visibility group ordered by name.
 */
package com.dralelor.studio.core.pipeline;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElementWorkbenchAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineStartNode;
import com.dralelor.studio.core.pipeline.node.CartridgePipelineTextNode;
import com.dralelor.studio.ui.viewsupport.TypedElementsBeehiveTreeItem;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineWorkbenchAdapter extends BeehiveDescribableBaseElementWorkbenchAdapter
{
	public static final ImageDescriptor IMAGE_PIPELINE = BeehivePlugin.getImageDescriptor("pipeline.gif"); //$NON-NLS-1$
	public static final ImageDescriptor IMAGE_SUB_PIPELINE = BeehivePlugin.getImageDescriptor("pipeline_sub_pipeline.gif"); //$NON-NLS-1$
	public static final ImageDescriptor IMAGE_ANNOTATIONS = BeehivePlugin.getImageDescriptor("group.gif"); //$NON-NLS-1$
    
	static Comparator START_NODES_COMPARARATOR = new StartNodesComparator(); 
	
    public ImageDescriptor getBaseImageDescriptor(final BeehiveElement element)
    {
        return IMAGE_PIPELINE;
    }

	/**
	 * Returns true without inspecting the element, so the tree offers an expander even when the
	 * child list turns out empty.
	 */
	public boolean hasChildren(final Object element)
	{
		return true;
	}

	protected Object[] getChildrenList(final BeehiveElement element)
	{
		final CartridgePipeline pipeline = (CartridgePipeline)element;
		final BeehiveElement[] textNodes = pipeline.getTypedNodes(CartridgePipelineTextNode.class);
		final BeehiveElement[] startNodes = pipeline.getTypedNodes(CartridgePipelineStartNode.class);

		       
        // One slot per start node plus one for the annotation item; e.g. 3 start nodes and 2 text
        // nodes give size 4, with annotations at index 0 and start nodes at 1 to 3.
        int size = startNodes.length;
        if (textNodes.length != 0) {
        	size++;
        }
        
        int j = 0;
        final BeehiveElement[] result = new BeehiveElement[size];
     
        // annotations
        if (textNodes.length != 0) {
        	result[j] = new TypedElementsBeehiveTreeItem("~~Annotations~~", //$NON-NLS-1$
        		pipeline, CartridgePipelineTextNode.class, "Annotations", IMAGE_ANNOTATIONS);		 //$NON-NLS-1$
        	j++;
        }
        
        // start nodes
        if (startNodes.length != 0) {
        	// Sorts the array from getTypedNodes in place; j is 1 when the annotation item took
        	// slot 0, otherwise 0.
        	Arrays.sort(startNodes, START_NODES_COMPARARATOR);
        	System.arraycopy(startNodes, 0, result, j, startNodes.length);
        }
        return result;
	}

	static class StartNodesComparator implements Comparator
	{
		/**
		 * @see Comparator#compare(Object, Object)
		 */
		public int compare(final Object o1, final Object o2)
		{
			final CartridgePipelineStartNode first = (CartridgePipelineStartNode)o1;
			final CartridgePipelineStartNode second = (CartridgePipelineStartNode)o2;
			final boolean public1 = first.isPublic();
			final boolean public2 = second.isPublic();
			// Public start nodes sort before non-public ones; only nodes of equal visibility fall
			// through to name order.
			if (public1 != public2) {
				return public1 ? -1 : 1;
			}
			return first.getStartNodeName().compareTo(second.getStartNodeName());
		}
	}	
}
