/*
 * Filters whose result depends on the main search context. The first time one of these filters
 * runs through a structured viewer, it records that viewer and registers itself with the search
 * engine singleton as a context listener. Subclasses make the actual choice in doSelect. When the
 * context changes, the filter either unregisters, because the viewer's control is gone, or makes
 * the viewer filter its elements again.
 */
package com.dralelor.studio.view.filter;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.search.IBeehiveElementMainSearchContextListener;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public abstract class ContextDependendFilter extends BeehiveViewFilter implements IBeehiveElementMainSearchContextListener
{
	private StructuredViewer structuredViewer;

	public String getLabel()
	{
		return null;
	}

	protected final boolean select(Viewer viewer, Object parentElement, BeehiveElement element)
	{
		// Registration happens on the first call and again each time a different structured viewer
		// calls in, so switching viewers calls addMainSearchContextChangeListener once more.
		if( (structuredViewer == null || structuredViewer != viewer) && viewer instanceof StructuredViewer )
		{
			structuredViewer = (StructuredViewer) viewer;

			BeehiveElementSearchEngine.getInstance().addMainSearchContextChangeListener(this);
		}

		return doSelect(viewer, parentElement, element);
	}

	/**
	 * Default method, must be overridden by sub classes:
	 * 
	 * @return <code>true</code> if an instance of BeehiveElement fulfills filter conditions
	 */
	protected abstract boolean doSelect(Viewer viewer, Object parentElement, BeehiveElement element);

	public void contextChanged(BeehiveElementSearchContext oldContext, BeehiveElementSearchContext newContext)
	{
		if( structuredViewer != null )
		{
			// A missing or disposed control means the viewer can no longer be refreshed, so the
			// listener is dropped; the recorded viewer reference stays set.
			if( structuredViewer.getControl() == null || structuredViewer.getControl().isDisposed() )
			{
				BeehiveElementSearchEngine.getInstance().removeMainSearchContextChangeListener(this);
			}
			else
			{
				ViewerFilter[] filters = structuredViewer.getFilters();
				for( int i = 0; i < filters.length; i++ )
				{
					// Removing and re-adding the filter makes the viewer run filtering again under
					// the new context; this only happens while the filter is still installed on
					// that viewer.
					if( filters[i] == this )
					{
						structuredViewer.removeFilter(this);
						structuredViewer.addFilter(this);
					}
				}
			}
		}
	}
}
