/*
 * Queues change events for elements that have checkers and hands them out grouped per element. One
 * instance from getQueue holds a map from element to its event list and a LinkedList of those same
 * lists. addCheckEvent creates a list on an element's first event and pushes it at the front;
 * getNextCheckEventsList takes from the back and removes the map entry. Elements therefore come
 * out in the order they were first queued, each with all of its events since then. elementChange
 * filters events before queueing them.
 */
package com.dralelor.studio.core.common;

import com.dralelor.studio.BeehiveProject;
import com.dralelor.studio.core.common.extensionpoint.BElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BeehiveElementCheckQueue
{

	private static BeehiveElementCheckQueue instance = null;
	
	/* key=BeehiveElement, value=List of "events" */
	private Map elementMap = new HashMap();
	/**
	 * Each entry is the same list object stored in elementMap for one element; clear and the two
	 * queue methods keep both in step.
	 */
	private LinkedList checkEvents = new LinkedList(); 
	/**
	 * While true, elementChange drops every event.
	 */
	private boolean isIgnoringCheckEvents = false;
		
	private BeehiveElementCheckQueue() {

	}
	
	public static BeehiveElementCheckQueue getQueue() {
		if (instance == null)
			instance = new BeehiveElementCheckQueue();
		return instance;
	}
	
	/**
	 * Clears the check queue.
	 */
	public synchronized void clear() {		
		checkEvents.clear();
		elementMap.clear();
	}
	
	/**
	 * After the map entry is removed, a later event for that element starts a new list. Lists
	 * whose element no longer exists are dropped and the next one is tried recursively; null when
	 * the queue is empty.
	 */
	public synchronized List getNextCheckEventsList() {		
		if (!checkEvents.isEmpty ()) {			
			List bechecks = (List)checkEvents.removeLast();
			// The list is not empty: addCheckEvent adds an event right after creating it.
			IBeehiveElementChangeEvent firstEvent = (IBeehiveElementChangeEvent)bechecks.get(0);
			BeehiveElement beehiveElement = firstEvent.getBeehiveElement();
			elementMap.remove(beehiveElement);
			
            if (beehiveElement.exists())  // skip elements that no longer exist
                return bechecks;
			
			return getNextCheckEventsList();
		} else {
			return null;
		}
	}

	public int getCheckEventsSize() {
		return this.checkEvents.size();
	}

	/**
	 * Events are dropped while the element manager is checking, while ignoring is on, for DELETE
	 * events, for elements not adaptable to a project, and for elements whose metadata lists no
	 * checkers.
	 */
	public void elementChange(IBeehiveElementChangeEvent event) 
	{
		if ( BeehiveElementManager.getInstance().isChecking() == false &&
			 isIgnoringCheckEvents() == false )	
		{
			if (event.hasType( IBeehiveElementChangeEvent.DELETE ) == false )
			{
				BeehiveElement be = event.getBeehiveElement();
				Object project = be.getAdapter( BeehiveProject.class );
				if (project != null)
				{
                    BElement beElement = be.getMetaData();
	                if (beElement != null && beElement.getCheckers().isEmpty() == false)
					    addCheckEvent(event);
					
				}				
			}
		}
	}
	
	protected synchronized void addCheckEvent(IBeehiveElementChangeEvent event) 
	{
		if (elementMap.containsKey(event.getBeehiveElement()) == false) {
			List list = new ArrayList( 3 );
			elementMap.put(event.getBeehiveElement(), list);
			checkEvents.addFirst(list);
		}
		List events = (List)elementMap.get(event.getBeehiveElement());
		events.add(event);
	}
	
	public boolean isIgnoringCheckEvents()
	{
		return isIgnoringCheckEvents;
	}

	public void setIsIgnoringCheckEvents( boolean isIgnoringCheckEvents )
	{
		this.isIgnoringCheckEvents = isIgnoringCheckEvents;
	}

}
