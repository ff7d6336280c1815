package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The default workbench adapter for an BeehiveTreeItem.
 */
public class DefaultTreeItemWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
	/**
	 * Static adapter. 
	 */
	public static BeehiveWorkbenchAdapter DEFAULT_TREE_ITEM_WORKBENCHADAPTER 
		= new DefaultTreeItemWorkbenchAdapter();

	/**
	 * Return image descriptior from BeehiveTreeItem.
	 */
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement object) 
	{
		// There is no instanceof check here, so the object must be a BeehiveTreeItem.
		return ((BeehiveTreeItem)object).getImageDescriptor();
	}

	/**
	 * Return childe elements from BeehiveTreeItem.
	 */
	public Object[] getChildren(Object o) 
	{
		// Other objects keep the base adapter's behaviour. The same holds for getLabel and
		// isSortableOnLabel.
		if (o instanceof BeehiveTreeItem)
		{
			return ((BeehiveTreeItem)o).getChildrenElements();
		}
		else
		{	
			return super.getChildren(o);
		}
	}


	/**
	 * Return label from BeehiveTreeItem.
	 */
	public String getLabel(Object o)
	{	
		if (o instanceof BeehiveTreeItem)
		{
			return ((BeehiveTreeItem)o).getLabel();
		}
		else
		{	
			return super.getLabel(o);
		}
	}
	
	/**
	 * BeehiveTreeItems are sortable on label.
	 */
	public boolean isSortableOnLabel(Object o)
	{
		if (o instanceof BeehiveTreeItem)
		{
			// Sorting follows the item's own flag, which is true by default.
			return ((BeehiveTreeItem)o).isSortable();
		}
		else
		{	
			return super.isSortableOnLabel(o);
		}	
	}
}
