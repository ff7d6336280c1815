/*
 * Wraps an IAdaptable so it can appear in the editor as an info element. getAdapter answers
 * property source requests through AdapterTool and workbench adapter requests with the shared
 * DescribableInfoWorkbenchAdapter. Every other key is forwarded to the wrapped object.
 */
package com.dralelor.studio.vpm.editor.edit;

import com.dralelor.studio.core.common.AdapterTool;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

public class DescribableInfo implements IAdaptable
{
	private IAdaptable describable;

	public DescribableInfo(IAdaptable describable)
	{
		this.describable = describable;
	}
	
	/**
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class key)
	{
		if (IPropertySource.class == key)
			return AdapterTool.getPropertySourceAdapter(getDescribable());
		else if (IWorkbenchAdapter.class == key)
			return DescribableInfoWorkbenchAdapter.SINGLETON;
		else
			return describable.getAdapter(key);
	}

	/**
	 * @return the describable
	 */
	public IAdaptable getDescribable()
	{
		return describable;
	}

	public String getDescription()
	{
		return AdapterTool.getDescription(describable);
	}

	/**
	 * Returns the collection of info elements.
	 * 
	 * @return List the info elements
	 */
	public List getInfoElements()
	{
		// Always the immutable empty list, so a plain DescribableInfo has no child info elements.
		return Collections.EMPTY_LIST;
	}

}
