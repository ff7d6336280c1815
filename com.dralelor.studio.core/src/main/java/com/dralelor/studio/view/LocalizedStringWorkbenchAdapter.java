package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The workbench look of a LocalizedString.
 *
 */
public class LocalizedStringWorkbenchAdapter implements IWorkbenchAdapter
{
    /**
     * One stateless instance serves every LocalizedString.
     */
    private static LocalizedStringWorkbenchAdapter instance = new LocalizedStringWorkbenchAdapter();
    
    /**
     * The same empty array is returned for every element.
     */
    private Object[] NO_CHIDLREN = new Object[0];
    
    /**
     * Private constructor
     */
    private LocalizedStringWorkbenchAdapter()
    {
    }
    
    /**
     * Returns the singleton instance of the
     * LocalizedStringWorkbenchAdapter.
     * 
     * @return singleton instance
     */
    public static LocalizedStringWorkbenchAdapter getInstance()
    {
        return LocalizedStringWorkbenchAdapter.instance;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object o)
    {
        // has no children
        return this.NO_CHIDLREN;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
     */
    public ImageDescriptor getImageDescriptor(Object o)
    {
        return BeehivePlugin.getImageDescriptor("locale.gif");
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
     */
    public String getLabel(Object o)
    {
        // The element must be a LocalizedString. The label is its default-locale text.
        return ((LocalizedString)o).getText();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
     */
    public Object getParent(Object o)
    {
        // has not parent
        return null;
    }

}
