package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.common.tools.ListenerList;
import com.dralelor.studio.core.common.checksupport.BeehiveElementCheckContext;
import com.dralelor.studio.core.common.checksupport.CheckOnSaveListener;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementCheck;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;
import com.dralelor.studio.ui.editorsupport.EditorUtility;
import com.dralelor.studio.ui.editorsupport.IBeehiveEditor;
import com.dralelor.studio.ui.viewsupport.BeehiveTreeItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;

/**
 * Central access point for beehiveElement related events like
 * <ul>
 *    <li>create a new (working copy of a) beehiveElement</li>
 *    <li>fire and broadcast element change events</li>
 *    <li>run the checkers of an element</li>
 * </ul>
 */
public final class BeehiveElementManager {

	/**
	 * Property key for the handle identifier of a beehive element.
	 */
	public static final QualifiedName RES_PROP_BEEHIVE_ELEMENT_HANDLE_ID = BeehivePlugin.createQualifiedName("beehiveElement.handleId"); //$NON-NLS-1$

	/**
	 * Property key for the class of a beehive element.
	 */
	public static final QualifiedName SESS_PROP_BEEHIVE_ELEMENT_CLASS = BeehivePlugin.createQualifiedName("beehiveElementClass");

	private static BeehiveElementManager instance = null;
	
	
	
	/** Element listeners. */
    private ListenerList changeListeners = new ListenerList();
	
    /*
     * A cached list of check listeners 
     */
    private ListenerList checkListeners = null;
    
	protected boolean finished = false; 

	/** Represents a mapping between class of beehive element and its default constructor.*/
	private Map /*Class, Constructor*/ beehiveElementConstructors = new HashMap();
	
	/**
	 * Separators of the handle identifier: CHILD_ID_DELIMITER opens each level, and
	 * TYPE_ID_DELIMITER splits the metadata name from the parent-specific child handle. create()
	 * splits on the first TYPE_ID_DELIMITER only, so a metadata name must not contain it.
	 */
	private static final String CHILD_ID_DELIMITER = new String(new byte[] { 1 });
	private static final String TYPE_ID_DELIMITER = new String(new byte[] { 2 });
	/**
	 * Written in place of the metadata name when an element has no metadata; create() then passes
	 * null metadata to createChild.
	 */
	private static final String NO_META_DATA = new String(new byte[] { 3 });

	// ThreadLocal for changed beehive elements for each thread
	private ThreadLocal changedBeehiveElementsThreadLocal = new ThreadLocal();

	/**
	 * This counter indicates how many nested change operations are currently running. Threads
	 * (resource events, jobs) count on it at once, so it counts atomically.
	 */
	private final AtomicInteger beehiveChangeOperationsCounter = new AtomicInteger();

	/**
	 * While false, recorded changes stay in the thread's map and keep merging until a broadcast
	 * runs with notification enabled.
	 */
	private boolean isNotifyingChangeEvents = true;

	protected boolean doIgnoreResourceChange = false;

    /** is large-scale checking performed? */
    protected boolean isChecking = false;
    
	
	/**
	 * Singleton, use {@link #getInstance()}.
	 */
	private BeehiveElementManager() {
		if (BeehivePlugin.DEBUG_STARTUP) BeehivePlugin.beginTrace("startBeehiveElementManager", "construction starts.");
		BeehiveAdapterManager.registerAdapterManager();
		// Global listeners are only told about root events (see informElementChangeListeners), so
		// this listener sees child changes only as nested children events.
		addElementChangeListener(new CheckOnSaveListener());
		if (BeehivePlugin.DEBUG_STARTUP) BeehivePlugin.endTrace("startBeehiveElementManager", "construction finished.");
	}
	
	
	/**
	 * @return the singleton instance of this class
	 */
	public static synchronized BeehiveElementManager getInstance() {
		// The constructor registers the adapter manager and the check-on-save listener, so this
		// happens once per created instance.
		if (instance == null) {
			instance = new BeehiveElementManager();
		}
		return instance;
	}
	
	
	/**
	 * Creates a working copy of a beehiveElement instance.
	 * 
	 * @return working copy of the element
	 */
	public BeehiveElement createWorkingCopyBeehiveElement(Class elementClass, Object metaData, BeehiveElement parentElement) throws BeehiveCoreException {
	  return createBeehiveElement(elementClass, metaData, parentElement, true);	
	}
	
	
	/**
	 * @param elementClass class of the element to be created
	 * @param metaData metadata definition information, optional
	 * @param parentElement the parent element, can be null for orphan elements
	 * @return the new element
	 */
	public BeehiveElement createBeehiveElement(Class elementClass, Object metaData, BeehiveElement parentElement) throws BeehiveCoreException {
	  return createBeehiveElement(elementClass, metaData, parentElement, false);	
	}
	
	
	/**
	 * @param elementClass class of the element to be created
	 * @param metaData metadata definition information, optional
	 * @param parentElement the parent element, can be null for orphan elements
	 * @param workingCopy defines if the element should be created as working copy
	 * @return the new element
	 */
	public BeehiveElement createBeehiveElement(Class elementClass, Object metaData, BeehiveElement parentElement, boolean workingCopy) throws BeehiveCoreException {
		if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_CREATE) BeehivePlugin.beginTrace("createBeehiveElement", elementClass.toString());
		BeehiveElement newElement = null;
		String errorMessage = "Could not create beehive element of type \"" + elementClass.getName() + "\"!"; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Any Throwable below, including a missing name, is logged and the partly built
			// element is removed, which also detaches it from the parent. It is then rethrown
			// wrapped in a BeehiveCoreException.
			newElement = newInstance(elementClass);
			if (workingCopy) {
				newElement.setAsWorkingCopy();
			}
			newElement.setParent(parentElement);
			newElement.init(metaData);
			if (newElement.getIdentifyingName() == null) { throw new BeehiveCoreException(newElement, "The element must have a name."); }
			// Working copies get a parent reference but are never added to the parent's container
			// and fire no added event.
			if (!workingCopy && parentElement != null) {
				parentElement.addChildToContainer(newElement);
			}
		} catch (Throwable t) {
			BeehivePlugin.log(errorMessage);
			BeehivePlugin.log(t);
			if (newElement != null) { removeBeehiveElement(newElement); }
			throw new BeehiveCoreException(errorMessage, t);
		}
		
		// No added event while the parent is still in its first load.
		if (!workingCopy && parentElement != null && !parentElement.isFirstLoad()) {
			fireBeehiveElementChange(newElement, IBeehiveElementChangeEvent.ADD, null);
		}
		
		if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_CREATE) BeehivePlugin.endTrace("createBeehiveElement", "created: " + newElement);
		return newElement;
	}


	/**
	 * Create a new new instance of a beehive elements.
	 * @param elementClass type of element to be created
	 * @return the new beehive element
	 */
	private BeehiveElement newInstance(Class elementClass) throws Throwable {
		// make sure we have valid element class
		if (!BeehiveElement.class.isAssignableFrom(elementClass)) {
			// An Error, not an exception; createBeehiveElement catches Throwable and wraps it.
			throw new Error("Unable to create beehive elements of type: " + elementClass + ": not a beehive element!");
		}
		
		// evaluate the constructor to create instance and cache this for later
		Constructor ctr = (Constructor) beehiveElementConstructors.get(elementClass);
		if (ctr == null) {
	  		try {
	  			// Only a public no-argument constructor is found; the result is cached per class.
	  			ctr = elementClass.getConstructor(new Class[] { });
		  		beehiveElementConstructors.put(elementClass, ctr);
	  		} catch (Exception ex) {
				throw new Error("Unable to create beehive elements of type: " + elementClass + ":" + ex.getMessage());
			}
	  	}
		
	  	// call the constructors and return the new element
	    return (BeehiveElement)ctr.newInstance(new Object[0]);
	}
	
	
	/**
	 * Removes the beehive element from the data model and dispose its 
	 * sub structure. A status change event is fired for this.
	 * It is important to know that the element is still valid while
	 * this operation is running, even if it has been removed from
	 * its parent.
	 */
	void removeBeehiveElement(BeehiveElement element) {
		if (element != null) {
			try {
				// The counter is raised so events from the recursive removals below are broadcast
				// only when the outermost removal finishes. The finally block keeps start and
				// finish balanced even if removal throws.
				startBeehiveElementChange();
				if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_DELETE) BeehivePlugin.beginTrace("removeBeehiveElement", element.toString());
				// remove from parent first
				if (element.getParent() != null) {
					element.getParent().removeChildFromContainer(element);
				}
				// Children of an unloaded element are not traversed.
				if (element.isLoaded()) {
					// remove all children
					BeehiveElement[] children = element.getChildrenElements();
					for (int i = 0; i < children.length; i++) {
						removeBeehiveElement(children[i]);
					}			
				}
			} finally {
				// dispose and describe
				element.dispose();
				// Fired after dispose, for the element itself, as its last event.
				fireBeehiveElementChange(element, IBeehiveElementChangeEvent.DELETE, "status", null);
				finishBeehiveElementChange();
				if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_DELETE) BeehivePlugin.endTrace("removeBeehiveElement", "removed");
			}
		}
	}
	/**
	 * Returns the handle identifier for a beehive element.
	 *  
	 * @param element the element
	 * @return the handle identifier
	 */
	public String getHandleIdentifier(BeehiveElement element) {
	    // Built from the element up to the root, which adds nothing. For C under B under root A:
	    // CHILD + name(C) + TYPE + B's handle for C + CHILD + name(B) + TYPE + A's handle for B.
	    // An extension element adds CHILD + its extension name only.
	    StringBuffer id = new StringBuffer();
	    BeehiveElement current = element;
	    BElement current_meta = null;
	    while (current.getParent() != null)  { // top elem has no parent
		    id.append(CHILD_ID_DELIMITER);
	        if (current.isExtensionElement()) {
	            id.append(current.getExtensionName());
	        } else {
			    current_meta = current.getMetaData();
			    id.append( current_meta != null ? current_meta.getName() : NO_META_DATA);
			    id.append(TYPE_ID_DELIMITER);
			    id.append(current.getParent().getHandleIdentifier(current));
	        }
	        current = current.getParent();
	    }	    
	    return id.toString();
	}
	
	
	/**
	 * Creates and returns a beehive element for the given handle identifier.
	 * @param handleIdentifier the handle identifier
     * @throws CoreException if the handle identifier contains an invalid type
     *  or a child element cannot be created
	 * @see #create(String, boolean)
	 * @see #getHandleIdentifier(BeehiveElement)
	 */
	public BeehiveElement create(String handleIdentifier) throws CoreException {
		return create(handleIdentifier, false);
	}

	
	/**
	 * Creates and returns a beehive element for the given handle identifier.
	 * If resolving is requested and the element is an IOpenable with an opened
	 * editor, the editor's element is returned.
	 * @param id the handle identifier
	 * @param resolve flag indicating whether IOpenable elements should be resolved to
	 * the element of their opened editor
     * @throws CoreException if the handle identifier contains an invalid type
     *  or a child element cannot be created
	 * @see #create(String)
	 * @see #getHandleIdentifier(BeehiveElement)
	 */
	public BeehiveElement create(String id, boolean resolve)	throws CoreException {
		BeehiveElement current = BeehiveServer.getInstance();
		// StringTokenizer skips empty tokens, so the leading delimiter yields no empty token.
		// Resolution always starts at the BeehiveServer instance.
		StringTokenizer st = new StringTokenizer(id, CHILD_ID_DELIMITER);
		String token = null;
		BeehiveElement parent = null;
		int p = 0;
		BElement meta = null;
		List tokens = new ArrayList();
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			p = token.indexOf(TYPE_ID_DELIMITER);
			// no meta id found
			if (-1 == p) {
				// A token without TYPE_ID_DELIMITER marks an extension element.
				tokens.add(new String[] { null, token });
			} else {
				tokens.add(new String[] { token.substring(0, p), token.substring(p + 1) });
			}
		}
		
		// navigate from top to bottom
		for (int i = tokens.size() - 1; i >= 0; i--) {
			token = ((String[])tokens.get(i))[1];
			// remember the parent for error reporting
			parent = current;
			// extension element
			if (((String[])tokens.get(i))[0] == null) {
				meta = null;
				current = current.getExtensionElement(token);
			} else {
				// if we find the NO_META_DATA token we know we want to create child without meta data
				meta = null;
				if (!NO_META_DATA.equals(((String[])tokens.get(i))[0])) { 
					meta = ElementManager.getInstance().getElement(((String[])tokens.get(i))[0]);
					if (meta == null) {
						throw new BeehiveCoreException("Invalid type " + ((String[])tokens.get(i))[0] + " in handle identifier " + id);
					}
				}
				current = current.createChild(meta, token);
			}
			
			// resolve open elements to its working copy if demanded
			if (resolve && current instanceof IOpenable) {
				IEditorPart editor = EditorUtility.findOpenedEditorForBeehiveElement(current);
				if (editor instanceof IBeehiveEditor) {
					current = ((IBeehiveEditor)editor).getBeehiveElement();
				}
			}
			// as soon as there is a null element, there is something wrong
			if (current == null) {
				throw new BeehiveCoreException("Could not create element from handle identifier " + id + ". Element " + parent + " could not create child for handle " + token);
			}
			
		}
		return current;
	}

	
	/**
	 * Adds a listener that will be informed about change
	 * events on beehive elements.
	 * @param listener the element change listener
	 */
	public void addElementChangeListener(IBeehiveElementChangeListener listener) {
	    changeListeners.add(listener);
	}


	/**
	 * Removes the given element change listener.
	 * @param listener the listener to remove
	 */
	public void removeElementChangeListener(IBeehiveElementChangeListener listener) {
	    changeListeners.remove(listener);
	}	

	
	/**
	 * Is change event notification enabled?
	 * @return true when change events are fired, false else
	 */
	public boolean isNotifyingChangeEvents() {
		return isNotifyingChangeEvents;
	}
	
	
	/**
	 * Tells whether change events should be fired.
	 * @param isNotifyingChangeEvents true should be enabled, false disabled  
	 */
	public void setNotifyingChangeEvents(boolean isNotifyingChangeEvents) {
		this.isNotifyingChangeEvents = isNotifyingChangeEvents;
	}

	
	// ---------------------------------------------------------------------
	// some general operation indicators which are called from within an operation
	// to indicate that an element change of a certain type is performed
	// ---------------------------------------------------------------------
	public void startBeehiveElementChange(BeehiveElement element, int operation, String property, Object additionalData) {
		startBeehiveElementChange(new BeehiveElementChangeEvent(element, operation, property, additionalData));
	}
	
	/**
	 * Only raises the nesting counter; no event is recorded.
	 */
	public void startBeehiveElementChange() {
		startBeehiveElementChange(null);
	}
	
	/**
	 * The method should be called when an element changes.
	 * Counts all change operations performed for elements.
	 * 
	 * Afterwards the occured change will be recorded into thread specific change map.
	 */
	public void startBeehiveElementChange(IBeehiveElementChangeEvent change) {
		// Every start must be paired with finishBeehiveElementChange. The counter is shared by all
		// threads, while recorded changes are kept per thread.
		beehiveChangeOperationsCounter.incrementAndGet();
		if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_CHANGE_EVENT) BeehivePlugin.trace("startBeehiveElementChange " + change);
		if (change != null) {
			fireBeehiveElementChange(change);
		}
	}

	public void finishBeehiveElementChange() {
		// An extra finish clamps the counter at 0 and logs a stack trace. Reaching 0 broadcasts
		// the current thread's changes.
		if (beehiveChangeOperationsCounter.decrementAndGet() < 0) {
			beehiveChangeOperationsCounter.incrementAndGet();
			try {
				// Thrown and caught only to log it with a stack trace.
				throw new Exception("Unbalanced change event trace.");
			} catch (Exception ex) {
				// unbalanced increment and decrement
				BeehivePlugin.log(ex);
			}
		}
	
		// as soon as the counter reaches 0 again: notify, collect and broadcast changes
		if (beehiveChangeOperationsCounter.get() == 0) {
			notifyElementChanges();
		}
	}
	
	/**
	 * Call this method to inform about a change to a beehiveelement.
	 */
	final void fireBeehiveElementChange(BeehiveElement de, int eventType, String property) {
		fireBeehiveElementChange(de, eventType, property, null);
	}
	
	final void fireBeehiveElementChange(BeehiveElement de, int eventType, String property, Object additionalEventData) {
        // Events for BeehiveTreeItem elements are dropped.
        if(!(de instanceof BeehiveTreeItem)){
		  fireBeehiveElementChange(new BeehiveElementChangeEvent(de, eventType, property, additionalEventData));
        }
	}

	/**
	 * Broadcasts collected operations to the registered listeners.
	 */
	private void notifyElementChanges() {
		// Broadcasting happens only outside any change operation.
		if (beehiveChangeOperationsCounter.get() != 0) return;
		notifyThreadElementChanges();
	}

	/**
	 * Broadcasts the changes collected by the current thread, even while another thread holds a
	 * change operation open: a job that loads children for a waiting thread calls it as it ends,
	 * and so does a forked runnable that writes files for a waiting thread.
	 */
	public void notifyThreadElementChanges() {
		if (!isNotifyingChangeEvents) return;

		if (changedBeehiveElementsThreadLocal.get() != null) {
			Map changes = (Map)changedBeehiveElementsThreadLocal.get();
			// The map is cleared before listeners run, so events they fire are recorded in a fresh
			// map and broadcast on their own.
			changedBeehiveElementsThreadLocal.set(null);
			informElementChangeListeners(changes);
		}
	}
	

	/**
	 * Informs all element change listeners when changes occured.
	 * @param changes the recorded events per element
	 */
	void informElementChangeListeners(Map changes) {
		if(changes == null) { return; }
		// Iteration runs over a copy of the changes map.
		Map duplicateMap = new HashMap(changes);
		for (Iterator resourceIter = duplicateMap.keySet().iterator(); resourceIter.hasNext();) {
			BeehiveElement resource = (BeehiveElement)resourceIter.next();
			IBeehiveElementChangeEvent ev = (IBeehiveElementChangeEvent)duplicateMap.get(resource);
			// inform element change listeners and the resource element
			ListenerList resourceListeners = resource.getElementChangeListeners();
			if (resourceListeners != null) {
				informElementChangeListeners(resourceListeners.getListeners(), ev);
				
				// if the resource was removed, remove also his listeners
				if(!resource.exists()){
				  resource.unhookListeners();
				}		
			}
			
			// inform the global listeners only for root elements
			if (resource.getParent() == null) {
				informElementChangeListeners(changeListeners.getListeners(), ev);
			}
		}
	}	


	/**
	 * Records the given change event and notifies the listeners.
	 * 
	 * @param ev
	 *            the given change event
	 */
	void fireBeehiveElementChange(IBeehiveElementChangeEvent ev) {
		// The parent is told synchronously, before the event is recorded.
		if (ev.getBeehiveElement().getParent() != null) {
			ev.getBeehiveElement().getParent().childElementChanged(ev);
		}
		
		// store event for later usage in temporary data structure
		if (this.changedBeehiveElementsThreadLocal.get() == null) {
			this.changedBeehiveElementsThreadLocal.set(new HashMap(10));
		}
		
		// resources which are roots / notifiers for each change are added
		// to the notification queue and also their affected children elements
		// are locally cached
		Map map = (Map) changedBeehiveElementsThreadLocal.get();
		
		// build a rope of events from the last elements added to the map, which
		// still potentially need events, until the given event has been linked
		// to its parent
		BeehiveElement currentElement = ev.getBeehiveElement().getParent();
		BeehiveElementChangeEvent currentChild = (BeehiveElementChangeEvent) ev;
		// Walks up the ancestors. Each one gets a children-changed event that holds the event from
		// below. At an ancestor that already has children events the event from below is linked
		// in and the walk stops, because everything above it is linked already. For root R,
		// parent P and child C: a first event on C creates events for P and R. A later event on a
		// sibling of C stops at P; one on a child of P's new sibling Q links Q's event into R's.
		while (currentElement != null) {
			// do we still need to record changes for this element
			if (!recordChildrenChangeForParent(currentElement)) {
				// the given event itself is linked by recordEvent
				if (currentChild != ev) {
					((BeehiveElementChangeEvent) map.get(currentElement)).addChildrenEvent(currentChild);
				}
				break;
			}
			
			// add the current children change to the current parent
			BeehiveElementChangeEvent currentParent =
				(BeehiveElementChangeEvent) map.get(currentElement);
			// Not null: recordChildrenChangeForParent has just ensured an entry for this element.
			currentParent.addChildrenEvent(currentChild);
			
			// now go one step up... just move currentChild up as well (like an inchworm)
			currentElement = currentElement.getParent();
			currentChild = currentParent; 
		}
		
		// record change for event for resource and notify
		recordEvent(ev);
		// Broadcasts right away if no change operation is open.
		notifyElementChanges();
	}


	/**
	 * Records the change in the map.
	 * When the change is for the root of an element tree the event is added as top level event.
	 * When an event occured earlier for this root element, both events are merged together.
	 * Otherwise the event is added to the children events of the parent's event.
	 */
	private void recordEvent(IBeehiveElementChangeEvent ev) {
		if (ev == null || 
			ev.getBeehiveElement() == null)  { return; }
			
		Map map = (Map) changedBeehiveElementsThreadLocal.get();
		// if root: add change and mark it at event manager that there is an event to be fired
		// no matter if it will be fired or not, on the broadcast time we won't check anymore
		// if there are actual events
		if (ev.getBeehiveElement().getParent() == null) {
			// no change for this root so far so add it
			if (!map.containsKey(ev.getBeehiveElement())) {
				// The first event for a root is stored; later ones are merged into it.
				map.put(ev.getBeehiveElement(), ev);
			} 
			// a change registered already for that element, merge with it
			else {
				BeehiveElementChangeEvent currentChange = (BeehiveElementChangeEvent)map.get(ev.getBeehiveElement()); 
				currentChange.mergeWith((BeehiveElementChangeEvent) ev);
			}
		} else {
			// the element changed already before so put the event into the
			// children change part
			BeehiveElementChangeEvent currentParentChange = 
				(BeehiveElementChangeEvent) map.get(ev.getBeehiveElement().getParent());
			// The event is nested into the parent's event. The map entry for the element is then
			// replaced by the resulting child event, so later events on its descendants attach to
			// it.
			currentParentChange.addChildrenEvent((BeehiveElementChangeEvent) ev);
			
			// re-store the recalculated children-change part as new current event for this element
			map.put(ev.getBeehiveElement(),
					currentParentChange.getChildEvent(ev.getBeehiveElement()));
		}
	}
	
	
	/**
	 * Makes sure a children-changed event is recorded for the parent.
	 * @return false if the parent already has children events recorded, true else
	 */
	private boolean recordChildrenChangeForParent(BeehiveElement parent) {
		Map map = (Map) changedBeehiveElementsThreadLocal.get();
		// if parent already has children event -> nothing to be done, abort whole loop
		// as we don't need to go further up too
		if (map.containsKey(parent)) {
			BeehiveElementChangeEvent currentEvent = 
				(BeehiveElementChangeEvent) map.get(parent);
			// An entry with no children events is kept as it is and used as the parent to link
			// into; the walk continues upward.
			if(currentEvent.getChildrenEvents() != 
						null && currentEvent.getChildrenEvents().size() > 0) {
			  	return false;
			}
		} else {
			BeehiveElementChangeEvent currentEvent = 
				(BeehiveElementChangeEvent) map.get(parent);
			if (currentEvent == null) {
				map.put(parent, 
						new BeehiveElementChangeEvent(parent, IBeehiveElementChangeEvent.CHILDREN, null));
			} else {
				currentEvent.mergeWith(new BeehiveElementChangeEvent(
						parent, 
						IBeehiveElementChangeEvent.CHILDREN,
						null));
			}
		}
		return true;
	}
	
	
	/**
	 * Inform the given listeners about the given event
	 */
	private void informElementChangeListeners(Object[] listeners, IBeehiveElementChangeEvent ev) {
		for (int i = 0; i < listeners.length; ++i) {
			try {
				long time = System.currentTimeMillis();
				IBeehiveElementChangeListener listener = (IBeehiveElementChangeListener) listeners[i];
				listener.elementChange(ev);
				// Listeners taking more than 5 ms are reported on standard output. A throwing
				// listener is logged and does not stop the others.
				if (5 < (System.currentTimeMillis() - time)) {
					System.out.println("notifyElementChanges: " + listeners[i] + "-" + (System.currentTimeMillis() - time) + "ms");
				}
			} catch (Throwable t) {
				BeehivePlugin.log(t);
			}
		}
	}
	
	
	/**
	 * Deletes all beehive element resources (files, folders, ...) and
	 * deletes the beehive element itself if no resources
	 * remain after operation.
	 * If deleting all resources (if not read-only) failed the
	 * beehiveElement is left untouched in the data model.
	 * @param beehiveElement the element to delete
	 * @return true when the whole operation succeeded / false if it failed
	 */
	public synchronized boolean deleteBeehiveElementResourcesAndSelf(final BeehiveElement beehiveElement) {
		// Read-only elements are never deleted.
		if (beehiveElement.isReadOnly()) { return false; }
		
		// A modifiable copy, because each deleted resource is removed from it. Whatever remains
		// was not deleted.
		final List resourcesList = new ArrayList(Arrays.asList(BeehiveResourceManager.getInstance().getResources(beehiveElement)));
		if (resourcesList.size() > 0) {
			IRunnableWithProgress operation = new IRunnableWithProgress() { 
				public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
					try {
						pm.beginTask("Delete resources.", resourcesList.size());
						for (Iterator it = resourcesList.iterator(); it.hasNext(); ) {
							if (pm.isCanceled()) {
								throw new InterruptedException();
							}
							IResource r = (IResource)it.next();
							// Inaccessible or read-only resources are skipped but stay in the
							// list. The element is then kept and the method returns false.
							if (r.isAccessible() && !r.isReadOnly()) {
								try {
									r.delete(true, new SubProgressMonitor(pm, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
									it.remove();
								} catch (CoreException ce) {
									// The first failing delete aborts the loop. It is logged by
									// the caller, which returns false and keeps the element.
									throw new InvocationTargetException(ce);
								}
							}
							pm.worked(1);
						}
					} finally {
						pm.done();
					}
				}
			};	
			
			try {
				BeehiveOperationManager.getInstance().run(operation, BeehiveOperationManager.STATUS_BEEHIVE_OPERATION | BeehiveOperationManager.STATUS_WORKSPACE_OPERATION | BeehiveOperationManager.STATUS_FORK | BeehiveOperationManager.STATUS_CANCELABLE);
				// if all resources are removed we can remove the beehive element itself
				if (resourcesList.isEmpty()) {
					// The element is removed only when every resource was deleted. On
					// cancellation, resources already deleted stay deleted.
					removeBeehiveElement(beehiveElement);
				}
			} catch (InvocationTargetException ite) {
				BeehivePlugin.log(ite);
				return false;
			} catch (InterruptedException ie) {
				// no problem, operation canceled
			}
			// After cancellation this returns false unless the loop had already emptied the list.
			return resourcesList.isEmpty();
		} 
		// no resources -> we simply remove us
		else {
			removeBeehiveElement(beehiveElement);
			return true;
		}
	}
	

	/**
     * @return true if large-scale checking is performed.
     */
    public boolean isChecking(){
        return this.isChecking;
    }
	
    /**
     * Checks if any checkers have been assigned to the beehive element.
     * @param beehiveElement the instance to test
     * @return true if checkers are assigned to this element or any of its kids or parents
     */
    public boolean hasCheckersAssigned(BeehiveElement beehiveElement) {
    	if (beehiveElement != null) {
    		BElement metaData = beehiveElement.getMetaData();
    		if (metaData != null) {
                // True if any of the own, children or parent checker lists is non-empty. False for
                // a null element or one without metadata.
                return !(metaData.getCheckers().isEmpty() &&
                        metaData.getChildrenCheckers().isEmpty() &&
                        metaData.getParentCheckers().isEmpty());
            }
        }
        return false;
    }

    /**
     * Adds a check listener.
     * The listener list is created lazily.
     * @param resourceListener the check listener
     */
    public synchronized void addBeehiveElementCheckListener(IBeehiveElementCheckListener resourceListener) {
    	// The list exists only while it has listeners; invokeChecker relies on a null check to
    	// skip notification.
    	if (checkListeners == null) {
            checkListeners = new ListenerList(2);
        }
    	checkListeners.add(resourceListener);
    }
    
    /**
     * Removes a check listener.
     * If the last listener is removed the listener list is disposed.
     * @param resourceListener the check listener to remove
     */
    public synchronized void removeBeehiveElementCheckListener(IBeehiveElementCheckListener resourceListener) {
    	if (checkListeners != null) {
    		checkListeners.remove(resourceListener);
            if (checkListeners.isEmpty()) { checkListeners = null; }
        }
    }

	/**
	 * Convenience method for checking the beehive element itself and optionally
	 * its parent and children elements with their suitable checkers as well.
	 * 
	 * @param beehiveElement must not be null
	 * @param bContext must not be null
	 * @param pm if not null a progressmonitor is used for UI updates and cancellation
	 * @param checkChildren if true the method also checks all children of the element
	 * @param runChildrenCheckers if true (and checkChildren is false) the children checkers are invoked
	 * @param checkParents if true the method also evaluates the element's parent elements
	 * @return true when checks were executed / false when no checks were performed
	 * @throws CoreException if exceptions happen during the checking process
	 * @throws OperationCanceledException if the operation has been cancelled by the user
	 */
	public boolean checkBeehiveElement(
			BeehiveElement beehiveElement,
			BeehiveElementCheckContext bContext,
			IProgressMonitor pm,
            boolean checkChildren,
			boolean runChildrenCheckers,
			boolean checkParents
	) throws CoreException, OperationCanceledException {

		if (beehiveElement == null) { throw new IllegalArgumentException("Beehive element must not be null!"); }
		if (bContext == null) { throw new IllegalArgumentException("Problem reporter must not be null!"); }
		if (pm == null) { pm = new NullProgressMonitor(); }
		
		if (beehiveElement instanceof BeehiveTreeItem) {
            throw new IllegalArgumentException("Cannot check pseudo elements!");
		}

		// Stays false when the project is inaccessible or the element has no metadata, because no
		// checker runs then.
		boolean triggerRefresh = false;
		// does the project still really exists?
		if (beehiveElement != null &&
				beehiveElement.getBeehiveProject() != null &&
				beehiveElement.getProject().isAccessible()) {
							
			try{
				// Three work units: own checkers, parent checkers, and children (or children
				// checkers). Each SubProgressMonitor consumes one.
				pm.beginTask("Checking " + beehiveElement.getIdentifyingName() + " " + beehiveElement.getIdentifyingName(), 3);
				bContext.setMonitor(pm);
	
				// process own checkers
				if (beehiveElement.getMetaData() != null) {
					
					triggerRefresh |= invokeCheckers(beehiveElement, bContext, new SubProgressMonitor(pm, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

					// process all parent checkers if wanted
					if (checkParents) {
						triggerRefresh |= invokeParentCheckers(beehiveElement, bContext, new SubProgressMonitor(pm, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					}
					
					// process all children checkers
					if (runChildrenCheckers && !checkChildren) { triggerRefresh |= invokeChildrenCheckers(beehiveElement, bContext, new SubProgressMonitor(pm, 1)); }
					
					// process all children
					if (checkChildren) {
						IProgressMonitor childPM = new SubProgressMonitor(pm, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
						try{
							BeehiveElement[] children = beehiveElement.getAllChildren();
						    if (children.length > 0) {
						    	childPM.beginTask("Processing children", children.length);						
								for (int i = 0; i < children.length; i++) {
									// All flags are false here, so each child runs only its own
									// checkers. Grandchildren are not visited, and children
									// without metadata are skipped. Cancellation is tested after
									// each child.
									checkBeehiveElement(children[i], bContext, new SubProgressMonitor(childPM, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), false, false, false);
									if (childPM.isCanceled()) { throw BeehiveOperationManager.OPERATION_CANCELED; }
								}
						    }
					    } finally {
					    	childPM.done();
					    }
					}
					
					
				}
			} catch (ClassNotFoundException cnfe) {
				// Thrown by parent or children checkers resolving element classes.
				throw new BeehiveCoreException("Critical error during check of " + beehiveElement + ": " + cnfe.getMessage(), cnfe);
			} finally {
				// The monitor is detached from the context even if checking fails or is cancelled.
				bContext.setMonitor(null);
				pm.done();
			}

		}

		return triggerRefresh;
	}

	
	/**
	 * Goes up the parents by class and invokes the checkers for these elements.
	 * @throws ClassNotFoundException if a class could not be resolved
	 * @throws CoreException if eventually something goes wrong
	 */
	private boolean invokeParentCheckers(BeehiveElement beehiveElement, BeehiveElementCheckContext bContext, IProgressMonitor pm) throws CoreException, ClassNotFoundException {
		boolean triggerRefresh = false;
	
		Class currentCheckedClass = null;
		List parentCheckers = beehiveElement.getMetaData().getParentCheckers();
		BeehiveElement searchedParent = null;

		BeehiveElement[] parents = beehiveElement.getParents();
		for (Iterator it = parentCheckers.iterator(); it.hasNext(); ) {
	  		ElementCheck bEC = (ElementCheck)it.next();
	  		currentCheckedClass = bEC.getBElement().getElementClass();
	  		
	  		// find the parent with the appropriate class
	  		for (int i = 0; i < parents.length; i++) {
	  			searchedParent = parents[i];
	  			// An exact class match, not a subclass. Only the first matching parent in
	  			// getParents() order is checked.
	  			if (searchedParent.getClass() == currentCheckedClass) {
	  				// ok invoke this parents checkers
	  				triggerRefresh |= invokeChecker(searchedParent, bEC, bContext);
	  				break;
	  			}

	  			if (pm.isCanceled()) { throw BeehiveOperationManager.OPERATION_CANCELED; }
	  		}
		}
		
		
		return triggerRefresh;
	}
	

	/**
	 * Calls the checkers of the current beehive element children.
	 * @param beehiveElement the element whose children are checked
	 * @param pm the progress monitor used for cancellation
	 * @throws CoreException
	 * @throws ClassNotFoundException
	 */
	private boolean invokeChildrenCheckers(BeehiveElement beehiveElement, BeehiveElementCheckContext bContext, IProgressMonitor pm) throws CoreException, ClassNotFoundException {
		boolean triggerRefresh = false;
	
		Class currentCheckedClass = null;
		List childrenCheckers = beehiveElement.getMetaData().getChildrenCheckers();
		
		BeehiveElement[] currentChildren = null;
		BeehiveElement currentChild = null;
		for (Iterator it = childrenCheckers.iterator(); it.hasNext(); ) {
			ElementCheck bec = (ElementCheck)it.next();
			// find typed childs
			currentCheckedClass = bec.getBElement().getElementClass();
			// Each children checker runs once per child of its element class.
			currentChildren = beehiveElement.getTypedChildren(currentCheckedClass);
			
			// invoke each of the found elements
			for (int i = 0; i < currentChildren.length; i++) {
				currentChild = currentChildren[i];
				triggerRefresh |= invokeChecker(currentChild, bec, bContext);
	  			if (pm.isCanceled()) { throw BeehiveOperationManager.OPERATION_CANCELED; }
			}
			
		}
		
		return triggerRefresh;
	}
	
	
	/**
	 * invokes all checkers of this beehiveElement
	 * 
	 * @param beehiveElement the beehiveElement
	 * @param bContext the check context
	 * @param pm the progress monitor
	 * @return true when refresh should occur
	 */
	private boolean invokeCheckers(BeehiveElement beehiveElement, BeehiveElementCheckContext bContext, IProgressMonitor pm) throws CoreException {
		boolean triggerRefresh = false;
		
		List checkers = beehiveElement.getMetaData().getCheckers();

		try {
			
			if (!checkers.isEmpty()) {
				pm.beginTask(beehiveElement.getIdentifyingName(), checkers.size());
				for (Iterator checkerIterator = checkers.iterator(); checkerIterator.hasNext();){
					ElementCheck bec = (ElementCheck) checkerIterator.next();
					triggerRefresh |= invokeChecker(beehiveElement,bec, bContext);
					if (pm.isCanceled()) { throw BeehiveOperationManager.OPERATION_CANCELED; }
				}
			}
		} finally {
			pm.done();
		}

		return triggerRefresh;
	}

	
	/**
	 * Returns true whenever a checker ran, so any executed check requests a refresh.
	 */
	private boolean invokeChecker(BeehiveElement beehiveElement, ElementCheck bec, BeehiveElementCheckContext bContext) throws CoreException {
		// The elapsed time passed to check listeners covers only checkElement.
		long checkerSWTracker = System.currentTimeMillis();
		bec.getChecker().checkElement(beehiveElement, bContext);

		ListenerList currentListeners = checkListeners;
		if (currentListeners != null) {
			Object[] listeners = currentListeners.getListeners();
			for (int i = 0; i < listeners.length; ++i){
				((IBeehiveElementCheckListener)listeners[i]).checkFinished(beehiveElement,bec.getChecker(),null,System.currentTimeMillis() - checkerSWTracker);
			}
		}
		return true;
	}

	
}
