/*
 * Represents a category node among describable elements. getAdapter hands out one shared workbench
 * adapter and one shared paste handler for every category, but builds a fresh grouped property
 * source bound to the category it is called on. The nested adapter shows a folder icon and falls
 * back to a localized label when the inherited label is empty, and refresh hands the work up to
 * the parent.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * A category representation.
 */
public class BeehiveDescribableCategoryElement extends BeehiveCategoryElement
{
    /**
     * Static, so a single handler instance serves every category element.
     */
    private static IPasteHandler pasteHandler = new BeehiveGroupedDescribablePasteHandler();
    
    private static IWorkbenchAdapter workbenchAdapter = new WorkbenchAdapter();
    
    static class WorkbenchAdapter extends BeehiveWorkbenchAdapter
    {
        
        /** @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getBaseImageDescriptor(com.dralelor.studio.core.common.BeehiveElement) */
        public ImageDescriptor getBaseImageDescriptor(final BeehiveElement element)
            throws Exception
        {
            return BeehivePlugin.getImageDescriptor("folder.gif");
        }
        
        /** @see com.dralelor.studio.core.common.BeehiveWorkbenchAdapter#getLabel(java.lang.Object) */
        public String getLabel(Object _o)
        {
            // An empty inherited label is taken to mean the category has no name of its own.
            String superLabel = super.getLabel(_o);
            if (superLabel.length()>0)
                return superLabel;
            
            // The fallback text is read from the message bundle under this key.
            return Messages.getMessageHandler().getString("BeehiveDescribableCategoryElement.unclassifiedCatergory");
        }
    }
    
    /* ---------------------------------------------------------------- */
    /* --- special methods                                          --- */
    /* ---------------------------------------------------------------- */

    /** @see com.dralelor.studio.core.common.BeehiveCategorizedElement#refresh() */
    public void refresh()
        throws CoreException
    {
        // A category has no refresh work of its own; a category without a parent does nothing.
        if (getParent()!=null)
            getParent().refresh();
    }
    
    /* ---------------------------------------------------------------- */
    /* --- interface BeehiveElementAdapter                          --- */
    /* ---------------------------------------------------------------- */

    /**
     * @see com.dralelor.studio.core.common.BeehiveElement#getAdapter(Class)
     */
    public Object getAdapter(Class _adapter)
    {
        // workbench adapter
        if (IWorkbenchAdapter.class == _adapter)
        {
            return workbenchAdapter;
        }
        else
        // property source adapter
        if(IPropertySource.class == _adapter)
        {
            // Built per request, because the adapter wraps this particular category.
            return new BeehiveGroupedDescribablePropertySourceAdapter(this);
        }
        else
        // paste handler adapter
        if (IPasteHandler.class == _adapter)
        {
            return pasteHandler;
        }
        else
            return super.getAdapter(_adapter);
    }
}
