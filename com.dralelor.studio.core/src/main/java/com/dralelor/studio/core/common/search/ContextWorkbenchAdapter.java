package com.dralelor.studio.core.common.search;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * a workbench adapter for a search context object
 * 
 * 
 */
class ContextWorkbenchAdapter extends BeehiveWorkbenchAdapter
{
    /**
     * Method getLabel.
     * 
     * @param o Object
     * @return String
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(Object)
     */
    public String getLabel(Object o)
    {
        // the cast assumes the adapted object is a BeehiveElementSearchContext; any other type
        // throws ClassCastException
        BeehiveElementSearchContext ctx = (BeehiveElementSearchContext) o;

        return ctx.toUserDescription();

    }

    /**
     * Method getBaseImageDescriptor.
     * 
     * @param object Object
     * @return ImageDescriptor
     * @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getBaseImageDescriptor(Object)
     */
    protected ImageDescriptor getBaseImageDescriptor(Object object)
    {
        // every context gets the same icon, whatever it contains
        return BeehivePlugin.getImageDescriptor("search_context.gif");
    }
}
