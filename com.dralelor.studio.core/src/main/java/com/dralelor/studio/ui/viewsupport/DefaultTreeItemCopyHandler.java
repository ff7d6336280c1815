/*
 * Shared copy handler that copies a tree item's children rather than the item itself, registering
 * them with the union of their resources and a label from the item's workbench adapter.
 */
package com.dralelor.studio.ui.viewsupport;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.ICopyHandler;
import com.dralelor.studio.view.dnd.BeehiveClipboard;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The default copy handler for tree items (sends children as copy elements)
 */
public class DefaultTreeItemCopyHandler implements ICopyHandler
{
	/**
	 * Copy handler for tree items.
	 */
	public static ICopyHandler DEFAULT_TREE_ITEM_COPYHANDLER = new DefaultTreeItemCopyHandler();
	
	/**
	 * Check if handler can copy.
	 */
	public boolean canCopy(BeehiveElement source, BeehiveClipboard clipboard)
	{
		boolean ret = false;
		// Only items with at least one child can be copied; source must be a BeehiveTreeItem.
		if (((BeehiveTreeItem)source).getChildrenElements().length > 0)
		{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Handles copy.
	 */
	public boolean copy(BeehiveElement target, BeehiveClipboard clipboard)
	{
		BeehiveElement[] children = ((BeehiveTreeItem)target).getChildrenElements();

		// The set drops resources shared by several children.
		Set resources = new HashSet();
		for (int i = 0; i < children.length; i++)
		{
			resources.addAll(Arrays.asList(children[i].getAssociatedResources()));
		}

		IWorkbenchAdapter adapter = (IWorkbenchAdapter)target.getAdapter(IWorkbenchAdapter.class);
		// Falls back to the identifying name without an adapter.
		String label = adapter != null ? adapter.getLabel(target) : target.getIdentifyingName();
			
		IResource[] r = (IResource[]) resources.toArray(new IResource[0]);		
		clipboard.registerContents(children, r, label);
				
		// Always reports success.
		return true;
	}
	
}
