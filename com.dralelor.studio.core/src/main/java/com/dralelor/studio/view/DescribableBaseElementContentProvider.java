/*
 * Supplies table rows for a DescribableBaseElementView and listens for changes to them.
 * getElements asks the view for one registry per context element of its search context and
 * collects every registry's describable elements. It also registers this provider as a change
 * listener on each registry found. registeredAt records those registries, so each later
 * getElements call and dispose can detach the listener again. Change events that arrive while
 * getElements is running are dropped through the isRetrieving flag.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.core.common.BeehiveDescribableElementRegistry;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.IBeehiveElementChangeEvent;
import com.dralelor.studio.core.common.IBeehiveElementChangeListener;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.ui.viewsupport.BeehiveTableContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Content provider that can request child elements
 */
public class DescribableBaseElementContentProvider extends BeehiveTableContentProvider implements
		IBeehiveElementChangeListener {

	private DescribableBaseElementView view;
	// registered registries
	private List registeredAt = new ArrayList();
	/**
	 * This is true only while getElements runs, including events fired by ensureLoadedChildren or
	 * by listener registration.
	 */
	boolean isRetrieving = false;
	// registered listener
	IBeehiveElementChangeListener changeListener = null;

	public DescribableBaseElementContentProvider(DescribableBaseElementView view) {
		this.view = view;
	}

	public Object[] getElements(Object inputElement) {
		// The flag is set before any loading starts, and the finally block clears it even if a
		// registry call throws.
		isRetrieving = true;
		try {
			// Detaching first keeps a registry from being listened to twice, and stops registries
			// that have left the context from notifying.
			unregisterElementChangeListeners();
			List result = new ArrayList();

			BeehiveElementSearchContext searchContext = view.getSearchContext();

			// A null search context yields an empty array.
			if (searchContext != null) {
				BeehiveElement[] contextElements = searchContext.getContextElements();
				for (int i = 0; i < contextElements.length; i++) {
					// A cartridge that another thread is loading has its registries once that load is done.
					contextElements[i].ensureLoadedChildren();
					BeehiveDescribableElementRegistry resourceBundleRegistry = view.getRegistry(contextElements[i]);
					// A context element without a registry contributes no rows and gets no
					// listener.
					if (resourceBundleRegistry != null) {
						registeredAt.add(resourceBundleRegistry);
						resourceBundleRegistry.addElementChangeListener(this);
						result.addAll(Arrays.asList(resourceBundleRegistry.getDescribableElements()));
					}
				}
			}
			return result.toArray();
		}
		finally {
			this.isRetrieving = false;
		}
	}

	public void elementChange(IBeehiveElementChangeEvent bchangeEvent) {
		// Events are forwarded to the base table provider only outside retrieval, so a refresh
		// does not re-enter getElements.
		if (!isRetrieving) {
			super.elementChanged(bchangeEvent);
		}
	}

	/**
	 * Returns the view.
	 * 
	 * @return DescribableBaseElementView
	 */
	public DescribableBaseElementView getView() {
		return view;
	}

	/**
	 * remove the listeners
	 */
	protected void unregisterElementChangeListeners() {
		for (Iterator iter = registeredAt.iterator(); iter.hasNext();) {
			BeehiveElement regElement = (BeehiveElement) iter.next();
			regElement.removeElementChangeListener(this);
			// Removing each entry leaves registeredAt empty, so a second call, or dispose after
			// getElements, has nothing left to detach.
			iter.remove();
		}
	}

	/**
	 * @see IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
		unregisterElementChangeListeners();
		super.dispose();
	}

}
