/*
 * Shows a change event as a tree node. Its children are its details from getEventDetails(0),
 * followed by its child events. Its icon is borrowed from the changed element's own workbench
 * adapter, its label is toString, and it has no parent.
 */
package com.dralelor.studio.core.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

class ElementChangeEventWorkbenchAdapter implements IWorkbenchAdapter {

	static IWorkbenchAdapter SINGLETON_ADAPTER = new ElementChangeEventWorkbenchAdapter();

	Object[] EMPTY_CHILDREN = new Object[0];

	public Object[] getChildren(Object o) {
		if (o instanceof IBeehiveElementChangeEvent) {
			IBeehiveElementChangeEvent ev = (IBeehiveElementChangeEvent) o;
			List v = new ArrayList(ev.getEventDetails(0));
			v.addAll(ev.getChildrenEvents());
			return v.toArray();
		}
		return EMPTY_CHILDREN;
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		// Expects an IBeehiveElementChangeEvent, and returns null when the changed element has no
		// workbench adapter.
		IBeehiveElementChangeEvent ev = (IBeehiveElementChangeEvent) object;
		IWorkbenchAdapter adapter = (IWorkbenchAdapter) ev.getBeehiveElement().getAdapter(
				IWorkbenchAdapter.class);
		return adapter != null ? adapter.getImageDescriptor(ev.getBeehiveElement()) : null;
	}

	public String getLabel(Object o) {
		return o.toString();
	}

	public Object getParent(Object o) {
		return null;
	}
}
