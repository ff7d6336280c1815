package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public abstract class BeehiveViewFilter extends ViewerFilter
{
	public abstract String getLabel();

	/**
	 * Filters start switched off unless a subclass overrides this.
	 */
	public boolean isAppliedAsDefault()
	{
		return false;
	}

	/**
	 * Adaptables are first resolved to their BeehiveElement adapter. Anything that is not a
	 * BeehiveElement, including an adaptable whose adapter is null, passes unfiltered.
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element)
	{
		if( element instanceof IAdaptable )
		{
			element = ((IAdaptable) element).getAdapter(BeehiveElement.class);
		}

		if( element != null && element instanceof BeehiveElement )
		{
			return select(viewer, parentElement, (BeehiveElement) element);
		}

		return true;
	}

	/**
	* Default method, must be overridden by sub classes:
	* 
	* @return <code>true</code> if an instance of BeehiveElement fulfills filter conditions
	*/
	protected abstract boolean select(Viewer viewer, Object parentElement, BeehiveElement element);
}
