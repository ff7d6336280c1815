package com.dralelor.studio.common.ui.utils;

import org.eclipse.jface.viewers.AbstractListViewer;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;

/**
 * Posts changes of a viewer's model to the viewer from any thread: each post runs later on the
 * display thread, as long as the viewer is still set and its control not disposed by then.
 */
public class ViewerUpdater
{
	private StructuredViewer viewer;

	public ViewerUpdater(StructuredViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Points the updater at another viewer; null stops all pending and later updates.
	 */
	public void setViewer(StructuredViewer viewer)
	{
		this.viewer = viewer;
	}

	/**
	 * Refreshes the element and what lies below it, or the whole viewer for null; labels are
	 * updated as well.
	 */
	public void postRefresh(Object element)
	{
		postRefresh(element, true);
	}

	/**
	 * Refreshes the element and what lies below it, or the whole viewer for null.
	 */
	public void postRefresh(final Object element, final boolean updateLabels)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (element == null)
				{
					viewer.refresh(updateLabels);
				}
				else
				{
					viewer.refresh(element, updateLabels);
				}
			}
		});
	}

	/**
	 * Adds the element below the parent, or at the top for a null parent. Viewers that cannot add
	 * single elements are refreshed instead.
	 */
	public void postAdd(final Object parent, final Object element)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (viewer instanceof AbstractTreeViewer)
				{
					((AbstractTreeViewer) viewer).add(parent != null ? parent : viewer.getInput(), element);
				}
				else if (viewer instanceof AbstractTableViewer)
				{
					((AbstractTableViewer) viewer).add(element);
				}
				else if (viewer instanceof AbstractListViewer)
				{
					((AbstractListViewer) viewer).add(element);
				}
				else
				{
					viewer.refresh();
				}
			}
		});
	}

	/**
	 * Removes the element from the viewer. Viewers that cannot remove single elements are
	 * refreshed instead.
	 */
	public void postRemove(final Object element)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (viewer instanceof AbstractTreeViewer)
				{
					((AbstractTreeViewer) viewer).remove(element);
				}
				else if (viewer instanceof AbstractTableViewer)
				{
					((AbstractTableViewer) viewer).remove(element);
				}
				else if (viewer instanceof AbstractListViewer)
				{
					((AbstractListViewer) viewer).remove(element);
				}
				else
				{
					viewer.refresh();
				}
			}
		});
	}

	private void post(final Runnable update)
	{
		SWTUtil.asyncExec(new Runnable()
		{
			public void run()
			{
				if (viewer != null)
				{
					Control control = viewer.getControl();
					if (control != null && !control.isDisposed())
					{
						update.run();
					}
				}
			}
		});
	}
}
