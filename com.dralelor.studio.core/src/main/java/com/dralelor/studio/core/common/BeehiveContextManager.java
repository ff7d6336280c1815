package com.dralelor.studio.core.common;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.core.common.search.BeehiveElementSearchContext;
import com.dralelor.studio.core.common.search.BeehiveElementSearchEngine;
import com.dralelor.studio.core.common.search.IBeehiveElementMainSearchContextListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton class for a manager responsible for episodes where a {@link BeehiveElement} A influences the visibility status of any
 * other BeehiveElement B. Typical example: A new cartridge is created; as a result, a cartridge path is changed to include this
 * new cartridge; as a result, the elements found in that cartridge path override some elements in the new cartridge
 */
public class BeehiveContextManager implements IBeehiveElementChangeListener, IBeehiveElementMainSearchContextListener {

	/**
	 * Values returned by getVisibilityStatus. STATUS_UNKNOWN means there is no main search context
	 * to judge against.
	 */
	public static final int STATUS_VISIBLE = 1;
	public static final int STATUS_OVERRIDEN = 2;
	public static final int STATUS_INVISIBLE = 3;
	public static final int STATUS_UNKNOWN = 4;

	private static BeehiveContextManager instance = null;

	private ListenerList visibilityChangeListeners = new ListenerList(5);

	/**
	 * Registers with the server and the search engine, so the first getInstance() call is what
	 * starts delivery of elementChange and contextChanged.
	 */
	private BeehiveContextManager() {
		BeehiveServer.getInstance().addElementChangeListener(this);
		BeehiveElementSearchEngine.getInstance().addMainSearchContextChangeListener(this);
	}
	
	/**
	 * @return the global instance of the context manager
	 */
	public static BeehiveContextManager getInstance() {
		// Created on first use. Listener registration happens only then.
		if (instance == null) {
			instance = new BeehiveContextManager();
		}
		return instance;
	}
	
	public void addVisibilityChangeListener(IElementVisibilityChangeListener listener) {
		visibilityChangeListeners.add(listener);
	}
	
	public void removeVisibilityChangeListener(IElementVisibilityChangeListener listener) {
		visibilityChangeListeners.remove(listener);
	}
	
	/**
	 * Handles the passed change and scans to see if any other elements changed visibility status as a result
	 */
	public void elementChange(IBeehiveElementChangeEvent event) {
		// A set, so an element reported by several events in the tree is passed to listeners once.
		Set changedElements = new HashSet();
		traverseChangeEvent(event, changedElements);
		// Listeners are not called when no element changed visibility.
		if (!changedElements.isEmpty()) {
			fireVisibilityChange((BeehiveElement[]) changedElements.toArray(new BeehiveElement[changedElements.size()]));
		}
	}

	/**
	 * Depth-first walk over the event and all nested child events. Only elements implementing
	 * IContextVisibleElement add affected elements, but the children of any event are still
	 * visited.
	 */
	private void traverseChangeEvent(IBeehiveElementChangeEvent event, Set result) {
		BeehiveElement element = event.getBeehiveElement();
		if (element instanceof IContextVisibleElement) {
			BeehiveElement[] others = ((IContextVisibleElement) element).affectsVisibilityInContext(event, getMainContext());
			if (others != null && others.length > 0) {
				for (int i = 0; i < others.length; i++) {
					result.add(others[i]);
				}
			}
		}
		List childrenEvents = event.getChildrenEvents();
		if (childrenEvents == null || childrenEvents.isEmpty()) {
			return;
		}
		for (int i = 0; i < childrenEvents.size(); i++) {
			traverseChangeEvent((IBeehiveElementChangeEvent) childrenEvents.get(i), result);
		}
	}
	
	/**
	 * Recalculate visibility of all elements
	 */
	public void contextChanged(BeehiveElementSearchContext oldContext, BeehiveElementSearchContext newContext) {
		// A null array tells listeners that every element may have changed visibility.
		fireVisibilityChange(null);
	}
	
	/**
	 * Checks in order: no main context gives STATUS_UNKNOWN; a cartridge outside the context gives
	 * STATUS_INVISIBLE; an element inside it is STATUS_OVERRIDEN only if it is an
	 * IContextVisibleElement not visible there, otherwise STATUS_VISIBLE.
	 */
	public int getVisibilityStatus(BeehiveElement element) {
		BeehiveElementSearchContext ctx = getMainContext();
		if (ctx != null) {
			if (ctx.contains(element.getCartridge())) {
				if (element instanceof IContextVisibleElement) {
					return ((IContextVisibleElement) element).isVisibleInContext(ctx) ? STATUS_VISIBLE : STATUS_OVERRIDEN;
				}
				return STATUS_VISIBLE;
			}
			return STATUS_INVISIBLE;
		}
		return STATUS_UNKNOWN;
	}
	
	public BeehiveElementSearchContext getMainContext() {
		return BeehiveElementSearchEngine.getInstance().getMainSearchContext();
	}
	
	private void fireVisibilityChange(BeehiveElement[] changedElements) {
		Object[] listeners = visibilityChangeListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((IElementVisibilityChangeListener) listeners[i]).visibilityChanged(changedElements);
		}
	}

	/**
	 * Interface for visibility change listeners
	 */
	public interface IElementVisibilityChangeListener {
		/**
		 * @param changedElements an array containing <code>BeehiveElement</code>s that have changed visibility; if it is 
		 * null, all elements should be assumed as changed visibility 
		 */
		public void visibilityChanged(BeehiveElement[] changedElements);
	}

}
