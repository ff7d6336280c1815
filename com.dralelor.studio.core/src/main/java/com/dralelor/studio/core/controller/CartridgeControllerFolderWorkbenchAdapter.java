/*
 * Supplies tree data for a controller folder. Its children are its subfolders sorted by label,
 * followed by its controller files sorted by label. Its icon switches between a filled and an
 * empty folder image depending on whether it has children.
 */
package com.dralelor.studio.core.controller;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementLabelComparator;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;

@SuppressWarnings({"rawtypes","unchecked"})
public class CartridgeControllerFolderWorkbenchAdapter extends BeehiveWorkbenchAdapter 
{
	@Override
	public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
	{
		return BeehivePlugin.getImageDescriptor(hasChildren(element) ? "folder.gif" : "folder_empty.gif");
	}

	@Override
	protected Object[] getChildrenList(BeehiveElement element)
	{
		CartridgeControllerFolder folder = (CartridgeControllerFolder)element;
		BeehiveElement[] folders = folder.getCartridgeControllerFolders();
		BeehiveElement[] files	 = folder.getCartridgeControllerFiles();
		
		// Each group is sorted on its own, so subfolders come before files whatever their labels.
		// One sort over the merged array would mix them.
		Arrays.sort(folders, BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR);
		Arrays.sort(files,   BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR);

		BeehiveElement[] res = new BeehiveElement[folders.length + files.length];
		
		// The length checks only skip empty copies; when both groups are empty the result is a
		// zero-length array.
		if (folders.length != 0) System.arraycopy(folders,	0, res, 0,				   folders.length);
		if (files.length != 0)   System.arraycopy(files,	0, res, folders.length, files.length);

		return res;
	}

	// Answers false for label sorting; the folders-before-files order is built in getChildrenList.
	@Override
	public boolean isSortableOnLabel(Object obj)
	{
		return false;
	}
}
