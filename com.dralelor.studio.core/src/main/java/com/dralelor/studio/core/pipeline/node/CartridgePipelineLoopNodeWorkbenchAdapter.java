/*
 * Supplies the icon and the text label for a loop node, and reports the node as having children.
 */
package com.dralelor.studio.core.pipeline.node;

import com.dralelor.beehive.core.rapi.pipeline.DLoopNode;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.common.tools.StringTools;
import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgePipelineLoopNodeWorkbenchAdapter extends CartridgePipelineNodeWorkbenchAdapter 
{
	public CartridgePipelineLoopNodeWorkbenchAdapter() 
	{
		super();
	}

	public ImageDescriptor getBaseImageDescriptor( BeehiveElement element ) 
	{
		return BeehivePlugin.getImageDescriptor("pipeline_loop_node.gif");
	}

	/**
	 * @see IWorkbenchAdapter#getLabel(Object)
	 */
	public String getLabel(Object element) 
	{
		// The label comes from the DLoopNode keys. Iterator "items" with element "item" gives
		// "items[] - item", and iterator alone gives "items[]". Without an iterator key the label
		// is empty even if an element key is set.
		String itKey = getDLoopNode(element).getIteratorKey();		
		
		if( StringTools.hasContent(itKey))
		{
			String key = getDLoopNode(element).getElementKey();		
			if( StringTools.hasContent(key))
			{
				return itKey + "[] - " + key;
			}
			else
			{
				return itKey + "[]";
			}
		}
		return "";
	}

	/**
	 * @see com.dralelor.studio.core.pipeline.node.CartridgePipelineNodeWorkbenchAdapter#getDNode(java.lang.Object)
	 */
	protected DLoopNode getDLoopNode(Object element) 
	{
		return (DLoopNode)getDNode(element);
	}
	
	public boolean hasChildren( Object element ) 
	{
		// Returns true for any element without inspecting it.
		return true;
	}
}
