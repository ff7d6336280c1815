package com.dralelor.studio.ui.model;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveWorkbenchAdapter;

import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * The tree of the Studio's views as their workbench adapters describe it.
 */
public class BeehiveUIModel
{
	private BeehiveUIModel()
	{
		// static methods only
	}

	public static IWorkbenchAdapter getWorkbenchAdapter(Object element)
	{
		return AdapterTool.getWorkbenchAdapter(element);
	}

	/**
	 * The children of the element, or null if it has no workbench adapter.
	 */
	public static Object[] getChildren(Object element)
	{
		IWorkbenchAdapter adapter = getWorkbenchAdapter(element);
		return adapter != null ? adapter.getChildren(element) : null;
	}

	public static Object getParent(Object element)
	{
		IWorkbenchAdapter adapter = getWorkbenchAdapter(element);
		return adapter != null ? adapter.getParent(element) : null;
	}

	/**
	 * A Beehive workbench adapter answers itself; for any other adapter the children are counted.
	 */
	public static boolean hasChildren(Object element)
	{
		IWorkbenchAdapter adapter = getWorkbenchAdapter(element);
		if (adapter instanceof BeehiveWorkbenchAdapter)
			return ((BeehiveWorkbenchAdapter)adapter).hasChildren(element);
		Object[] children = adapter != null ? adapter.getChildren(element) : null;
		return children != null && children.length > 0;
	}
}
