/*
 * Supplies workbench display data for locale-dependent folders. The icon shows whether the folder
 * has children, and the child list puts subfolders first and then files, each group sorted with
 * the shared label comparator.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import java.util.Arrays;

import org.eclipse.jface.resource.ImageDescriptor;

public class BeehiveLocaleDependendFolderWorkbenchAdapter extends
    BeehiveWorkbenchAdapter
{
    public boolean isSortableOnLabel(Object element)
    {
        return false;
    }

    public ImageDescriptor getBaseImageDescriptor(BeehiveElement element)
    {
        String imageName = hasChildren(element) ? "folder.gif" : "folder_empty.gif";
        return BeehivePlugin.getImageDescriptor(imageName);
    }

    /**
     * The element must be a BeehiveLocaleDependendFolder, or the cast fails. Folders labeled b and
     * a with files labeled d and c give a, b, c, d.
     */
    protected Object[] getChildrenList(BeehiveElement element)
    {
        BeehiveLocaleDependendFolder localizationFolder = (
            BeehiveLocaleDependendFolder) element;
        BeehiveElement[] folders = localizationFolder
            .getLocaleDependendFolders();
        BeehiveElement[] files = localizationFolder.getLocaleDependendFiles();

        Arrays.sort(folders, BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR);
        Arrays.sort(files, BeehiveElementLabelComparator.BEEHIVE_ELEMENT_LABEL_COMPARATOR);

        BeehiveElement[] children = new BeehiveElement[folders.length +
            files.length];
        if (folders.length != 0)
        {
            System.arraycopy(folders, 0, children, 0, folders.length);
        }
        if (files.length != 0)
        {
            System.arraycopy(files, 0, children, folders.length, files.length);
        }

        return children;
    }

}
