/*
 * Stateless workbench adapter for DescribableInfo wrappers, shared through SINGLETON. Each method
 * unwraps the describable and forwards the call to the workbench adapter that AdapterTool finds
 * for it. A NullPointerException, such as when no adapter is found, is caught and replaced by a
 * fallback value. getDescription has no such fallback and goes straight to AdapterTool.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IWorkbenchAdapterExtension;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class DescribableInfoWorkbenchAdapter implements IWorkbenchAdapter, IWorkbenchAdapterExtension
{
	/**
	 * Shared instance that DescribableInfo.getAdapter hands out for workbench adapter requests.
	 */
	public static IWorkbenchAdapter SINGLETON = new DescribableInfoWorkbenchAdapter();
	
    /**
     * 
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
     */
	public Object[] getChildren(Object o)
	{           
        try
        {       
            // An argument that is not a DescribableInfo raises a ClassCastException, which is not
            // caught here.
            return AdapterTool.getWorkbenchAdapter(((DescribableInfo) o).getDescribable()).getChildren(
                    ((DescribableInfo) o).getDescribable());
        }
        catch (NullPointerException e)
        {
            // Without an adapter, the info element has no children.
            return new Object[0];
        }
	}
	
    /**
     * 
     * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
     */
    public ImageDescriptor getImageDescriptor(Object o)
	{           
        try
        {       
            return AdapterTool.getWorkbenchAdapter(((DescribableInfo) o).getDescribable()).getImageDescriptor(
                    ((DescribableInfo) o).getDescribable());
        }
        catch (NullPointerException e)
        {
            // Without an adapter, no image is reported.
            return null;
        }
	}
	
	/**
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o)
	{
        try
        {       
            return AdapterTool.getWorkbenchAdapter(((DescribableInfo) o).getDescribable()).getLabel(
                    ((DescribableInfo) o).getDescribable());
        }
        catch (NullPointerException e)
        {
            // The fallback label is the wrapper's own toString, not the describable's.
            return o.toString();
        }
	}
	
	/**
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o)
	{
        try
        {       
            return AdapterTool.getWorkbenchAdapter(((DescribableInfo) o).getDescribable()).getParent(
                    ((DescribableInfo) o).getDescribable());
        }
        catch (NullPointerException e)
        {
            // Without an adapter, no parent is reported.
            return null;
        }
	}
	

    /**
     * 
     * @see com.dralelor.studio.core.common.IWorkbenchAdapterExtension#getDescription(java.lang.Object)
     */
    public String getDescription(Object o)
    {
       return AdapterTool.getDescription(((DescribableInfo) o).getDescribable());
    }

}
