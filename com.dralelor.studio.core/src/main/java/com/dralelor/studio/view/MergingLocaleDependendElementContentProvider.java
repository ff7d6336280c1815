package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveLocaleDependendElementRegistry;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.ui.viewsupport.BeehiveBaseContentProvider;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Provides content for a viewer.
 * The provider does not care which registry implementations it accesses.
 * 
 *
 */
public class MergingLocaleDependendElementContentProvider extends BeehiveBaseContentProvider implements ITreeContentProvider, IBeehiveElementChangeListener {


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) 
	{
		// the provider does not handle trees
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) 
	{
		// the provider does not support trees
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) 
	{
		// the provider does not support trees
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) 
	{
		// no elements are provided
		return null;
	}
	
	/**
	 * Adds a change listener to the registries supported by the provider.
	 * @param element The element
	 * @see com.dralelor.studio.ui.viewsupport.BeehiveBaseContentProvider#register(java.lang.Object)
	 */
	protected void register(Object element) 
	{
		// Only an array of registries counts as input; any other input registers nothing.
		BeehiveLocaleDependendElementRegistry[] registries = getRegistries(element);
		for (int i = 0; i < registries.length; i++) 
		{
			// This provider is added as a listener to every registry in the input, even though
			// elementChange ignores the events.
			registries[i].addElementChangeListener(this);
		}
	}
	
	/**
	 * Removes a change listener from the registries supported by the provider.
	 * @param element The element
	 * @see com.dralelor.studio.ui.viewsupport.BeehiveBaseContentProvider#unregister(java.lang.Object)
	 */
	protected void unregister(Object element) 
	{
		// This must receive the same element that was registered, or the listener stays attached
		// to the original registries.
		BeehiveLocaleDependendElementRegistry[] registries = getRegistries(element);
		for (int i = 0; i < registries.length; i++) 
		{
			registries[i].removeElementChangeListener(this);
		}
	}
	
	/**
	 * Returns the registries to be accessed to provide the model for the viewer.
	 * @return the registries
	 */
	protected BeehiveLocaleDependendElementRegistry[] getRegistries()
	{
		// The registries are derived from the current viewer input.
		return getRegistries(getInput());
	}
	
	/**
	 * Returns the registries to be accessed to provide the model for the viewer.
	 * @param element The input element
	 * @return the registries
	 */
	private BeehiveLocaleDependendElementRegistry[] getRegistries(Object element)
	{
		// Null or any other input maps to an empty array, so the register and unregister loops do
		// nothing.
		if (element instanceof BeehiveLocaleDependendElementRegistry[])
		{
			return (BeehiveLocaleDependendElementRegistry[])element;
		}
		else 
		{
			return new BeehiveLocaleDependendElementRegistry[0];
		}
	}

	/**
	 * We just ignore all events sent.
	 * The side effect is that removed elements are still displayed in the viewer.
	 * @param event The event
	 */
	public void elementChange(IBeehiveElementChangeEvent event) 
	{
	}

}
