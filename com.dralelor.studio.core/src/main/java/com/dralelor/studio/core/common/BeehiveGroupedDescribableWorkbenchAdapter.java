/*
 * Workbench adapter for describable registries. After making sure children are loaded, it returns
 * either the registry's group categories or its plain children, depending on isShowGroups. It also
 * publishes overlay image descriptors for group and folder nodes.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;

public class BeehiveGroupedDescribableWorkbenchAdapter extends BeehiveWorkbenchAdapter implements IDeferredWorkbenchAdapter {

    public static final ImageDescriptor IMAGE_OVERLAY_GROUP = BeehivePlugin.getImageDescriptor("ovr/group.gif");
    public static final ImageDescriptor IMAGE_OVERLAY_FOLDER = BeehivePlugin.getImageDescriptor("ovr/folder.gif");

    public BeehiveGroupedDescribableWorkbenchAdapter() {
        super();
    }

    @Override
	protected Object[] getChildrenList(BeehiveElement element) {
        // Children are loaded before either branch, so both views see the full set.
        element.ensureLoadedChildren();
        if (isShowGroups()) {
            return ((BeehiveDescribableElementRegistry) element).getCategorySupport().getCategories();
        }
        return element.getChildrenElements();
    }
    
    @Override
	public boolean hasChildren(Object element) {
  
    	// hasChildren looks only at the registry's direct children, so it gives the same answer
    	// whether or not groups are shown.
    	if (((BeehiveDescribableElementRegistry) element).getChildrenElements().length != 0){
            	return true;
        }
      
        return false;
    }
}
