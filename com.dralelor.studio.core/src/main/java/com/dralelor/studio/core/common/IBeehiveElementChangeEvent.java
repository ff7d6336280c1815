package com.dralelor.studio.core.common;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public interface IBeehiveElementChangeEvent extends IAdaptable {
	/**
	 * Event type constant (bit mask) indicating an element has been
	 * added.
	 */
	public static final int ADD = 0x0001;
	/**
	 * Each type is a distinct bit, so one event can carry several types. Combine them with | and
	 * test them with hasType.
	 */
	public static final int CHANGE = 0x0002;
	public static final int DELETE = 0x0004;
	public static final int PRE_DELETE = 0x0008;
	public static final int LOAD = 0x0010;
	public static final int SAVE = 0x0020;
	public static final int OPEN = 0x0040;
	public static final int CLOSE = 0x0080;
	/**
	 * Event type constant (bit mask) indicating an element's grouping 
	 * has been flagged as changed. 
	 */
	public static final int GROUP = 0x0100;
	/**
	 * Event type constant (bit mask) indicating an element's children 
	 * have been flagged as changed.
	 */
	public static final int CHILDREN = 0x0200;
	public static final int NO_LABEL_CHANGE = 0x0400;
	public static final int PROJECT = 0x0800;
	
	// This type is sent before anything in the BElement model closes, therefore allowing
	// listeners to handle changes before it is unloaded
	public static final int PRE_CLOSE = 0x1000;
	
	public static final int WORKING_COPY_CHANGE = 0x2000;
	
	
	/**
	 * Gets the Beehive element that caused this event
	 * 
	 * @return the Beehive element that caused this event
	 */
	public BeehiveElement getBeehiveElement();
	
	/**
	 * Returns a bit field of all of the change types flagged on the object
	 */
	public int getType();
	
	/**
	 * Checks whether a particular type of change was flagged
	 */
	public boolean hasType( int type);
	
	public Collection getEventDetails( int listenType);
	
	public boolean hasEventDetailWithID(String propertyID);
	
	/**
	 * DescribableRegistryMemberContainer treats a null result as meaning there is no such detail.
	 */
	public IBeehiveElementChangeEventDetail getEventDetailWithID( String propertyID);
	
	public boolean hasChildrenEventType( int changes);
	
	/**
	 * ElementChangeEventWorkbenchAdapter lists these after the event details.
	 */
	public List getChildrenEvents();
}
