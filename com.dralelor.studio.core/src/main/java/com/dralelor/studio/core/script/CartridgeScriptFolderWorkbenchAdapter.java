/*
 * Supplies the tree presentation for script folders: an icon that depends on whether the folder
 * has children, and a child list with all subfolders before all scripts, each group sorted by
 * label.
 */
package com.dralelor.studio.core.script;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementLabelComparator;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;

public class CartridgeScriptFolderWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
	@Override
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
	{	
		return BeehivePlugin.getImageDescriptor(hasChildren(element) ? "folder.gif" : "folder_empty.gif");
	}
	
	@Override
	public boolean isSortableOnLabel(Object object)
	{
		// Label sorting is turned off; getChildrenList already fixes the order.
		return false;
	}
	
	@Override
	protected Object[] getChildrenList(BeehiveElement parent)
	{
		CartridgeScriptFolder folder = (CartridgeScriptFolder)parent;
			
		BeehiveElement[] folders = folder.getCartridgeScriptFolders();
		BeehiveElement[] files = folder.getCartridgeScriptFiles();
		
		Arrays.sort(folders, BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR);
		Arrays.sort(files, BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR);
		
		// Folders fill indexes 0 to folders.length-1 and scripts follow, e.g. 2 folders and 3
		// scripts fill indexes 0-1 and 2-4.
		BeehiveElement result[] = new BeehiveElement[folders.length+files.length];
		if(0 != folders.length)
		{
			System.arraycopy(folders, 0, result, 0, folders.length);
		}
		if(0 != files.length)
		{
			System.arraycopy(files, 0, result, folders.length, files.length);
		}		
		return result;
	}
}
