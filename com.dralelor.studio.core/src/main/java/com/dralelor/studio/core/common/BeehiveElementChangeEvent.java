/*
 * Builds a tree of change notifications for model elements. Each event holds a bit set of change
 * flags, an optional set of details (one per changed property id) and a list of child events for
 * the element's children. addChildrenEvent links a child event to this one, records the child's
 * flags in childrenEventType, and folds a second event for the same child element into the first
 * through mergeWith. Any attached or merged event without WORKING_COPY_CHANGE clears that flag
 * here and, through the parent links, on every ancestor event. The query methods filter details by
 * type or id and test flags with bit masks.
 */
package com.dralelor.studio.core.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.PlatformObject;

/**
 * BeehiveElementChangeEvent supports the change detection for the Beehive Model.
 * The declaration of this class is package private.
 */
class BeehiveElementChangeEvent extends PlatformObject implements IBeehiveElementChangeEvent
{
	
	/**
	 * Null until a detail id is given or merged in. As a HashSet it keeps one detail per type and
	 * id pair, because details compare only by those two fields; when a second equal detail is
	 * added, the first one stays, with its old value.
	 */
	private Collection eventDetails = null;
	
	private BeehiveElement be = null;
	
	/**
	 * Bit set of IBeehiveElementChangeEvent flags, combined with | and tested through hasType.
	 */
	private int type = 0;

	/**
	 * Null until the first child event arrives; addChildrenEvent keeps at most one entry per child
	 * element.
	 */
	private List childrenEventsList = null;
	/**
	 * Set by addChildrenEvent so that resetWorkingCopy can climb to the root event.
	 */
	private BeehiveElementChangeEvent parent;
	
	/**
	 * OR of the types of every child event passed to addChildrenEvent, including those merged into
	 * an existing child; read by hasChildrenEventType.
	 */
	int childrenEventType = 0;


	public BeehiveElementChangeEvent(BeehiveElement be, int type, String detailID) 
	{
		this( be, type, detailID, null );
	}
	
	public BeehiveElementChangeEvent(BeehiveElement be, int type, String detailID, Object detailOldValue)
	{
		this.be = be;
		this.type = type;
		
		if (detailID != null )
		{
			// The detail takes the type as passed, before WORKING_COPY_CHANGE is added below, so
			// it never gets that flag here.
			BeehiveElementChangeEventDetail detail = new BeehiveElementChangeEventDetail( this, type, detailID, detailOldValue);
			eventDetails = new HashSet(2);
			eventDetails.add( detail );
		}

		// WORKING_COPY_CHANGE marks a working copy
		if (be.isWorkingCopy())
			this.type = this.type | WORKING_COPY_CHANGE;
	}
	
	// should NOT call addChildrenEvent of 'this'
	void mergeWith(BeehiveElementChangeEvent nextEvent)
	{
		if (this != nextEvent)
		{
			// Flags combine by OR. A next event that is not a working copy clears WORKING_COPY_CHANGE here and
			// on every ancestor through resetWorkingCopy.
			this.type = type | nextEvent.type;
			
			if (nextEvent.hasType(WORKING_COPY_CHANGE))
			{
				if (this.type == CHILDREN)
					this.type = this.type | WORKING_COPY_CHANGE;
			}
			else
			{
				resetWorkingCopy();
			}
				
			if (nextEvent.eventDetails != null)
			{
				// When this event has no details yet, it takes the other event's set object
				// itself, so both events then hold the same set.
				if (eventDetails == null)
					eventDetails = nextEvent.eventDetails;
				else
					eventDetails.addAll(nextEvent.eventDetails);
			}
			// Child lists are joined as they are, without the per-element merge that
			// addChildrenEvent performs.
			if (nextEvent.childrenEventsList != null)
			{
				if (childrenEventsList != null)
					childrenEventsList.addAll(nextEvent.childrenEventsList);
				else
					childrenEventsList = nextEvent.childrenEventsList;
			}
		}
	}
	
	/**
	 * Precondition: the child event's element has this event's element as its parent. Example:
	 * adding two separate events for child element A of folder F stores the first and merges the
	 * second into it, so F's event lists A once.
	 */
	void addChildrenEvent(BeehiveElementChangeEvent childEvent)
	{
		assert( childEvent != null );
		assert( childEvent.getBeehiveElement().getParent() == be ) : "Unable to add child event "+childEvent + " at "  +this;
		
		// CHILDREN means child events exist. The parent back-link lets resetWorkingCopy walk upward.
		type = type | CHILDREN;
		childEvent.parent = this;
		
		if (childEvent.hasType(WORKING_COPY_CHANGE))
		{
			// Exactly CHILDREN means this event carries no flag other than having children.
			if (type == CHILDREN)
				type = type | WORKING_COPY_CHANGE;
		}
		else
		{
			resetWorkingCopy();
		}
		
		childrenEventType = childrenEventType | childEvent.type;
		
		if (childrenEventsList == null)
		{
			childrenEventsList = new ArrayList(3);
			childrenEventsList.add(childEvent);
		}
		else if (childrenEventsList.contains(childEvent) == false)
		{
			// A different event object for an element already listed is merged into the listed one
			// rather than added.
			BeehiveElementChangeEvent existingEvent = getChildEvent(childEvent.getBeehiveElement());
			if (existingEvent == null)
				childrenEventsList.add(childEvent);
			else
				existingEvent.mergeWith(childEvent);
		}
	}
	
	/**
	 * Clears the flag on this event and then, recursively, on each ancestor up to the root event.
	 */
	protected void resetWorkingCopy()
	{
		type = type & ~WORKING_COPY_CHANGE;
		if (parent != null)
		{
			parent.resetWorkingCopy();
		}
	}

	/**
	 * Linear search by element equality; returns the first match.
	 */
	public BeehiveElementChangeEvent getChildEvent(BeehiveElement childBE)
	{
		// Without CHILDREN there are no child events to search, and the result is null.
		if (hasType(CHILDREN))
		{
			for ( Iterator iter = getChildrenEvents().iterator(); iter.hasNext(); )
			{
				BeehiveElementChangeEvent childEvent = ( BeehiveElementChangeEvent ) iter.next();
				if (childEvent.getBeehiveElement().equals(childBE))
					return childEvent;
			}
		}
		return null;
	}

	
	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#getBeehiveElement()
	 */
	public BeehiveElement getBeehiveElement()
	{
		return be;
	}

	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#getType()
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Builds one symbol per set flag, then the element's own text and the child count. Example:
	 * ADD|CHILDREN with two children gives "( +  .. ) <element> #2#".
	 */
	public String toString()
	{
		String s = "";
		if ((type & WORKING_COPY_CHANGE) != 0)
			s = s + " @ ";
		if ((type & ADD) != 0)
			s = s + " + ";
		if ((type & DELETE) != 0)
			s = s + " - ";
		if ((getType() & PRE_DELETE) != 0)
			s = s + " #- ";
		if ((type & CHANGE) != 0)
			s = s + " * ";
		if ((type & NO_LABEL_CHANGE) != 0)
			s = s + " *NO_LABEL* ";
		if ((type & LOAD) != 0)
			s = s + " L ";
		if ((type & SAVE) != 0)
			s = s + " S ";
		if ((type & CLOSE) != 0)
			s = s + " C ";
		if ((type & OPEN) != 0)
			s = s + " O ";
		if ((type & GROUP) != 0)
			s = s + " GROUP ";
		if ((type & CHILDREN) != 0)
			s = s + " .. ";
		if ((type & PROJECT) != 0)
			s = s + " PROJECT ";
		
		s = "(" + s + ")" + " " + be.toStringElement();
		
		if (childrenEventsList != null)
		{
			s += " #" + childrenEventsList.size() + "#";
		}
		
		return s;
	}

	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#getEventDetails(int)
	 */
	public Collection getEventDetails(int filterType) 
	{
		// A filter of 0 returns the stored set itself; otherwise a new list holds each detail
		// whose type shares any bit with the filter. Example: filter ADD|CHANGE matches a detail
		// typed ADD.
		if (eventDetails != null)
		{
			if (filterType == 0)
				return eventDetails;
			else
			{
				List details = new ArrayList();
				for (Iterator iter = eventDetails.iterator(); iter.hasNext();)
				{
					BeehiveElementChangeEventDetail detail = (BeehiveElementChangeEventDetail) iter.next();
					if ((detail.getType() & filterType) != 0)
									details.add(detail);						
				}
				return details;
			}
		}
		else
		{
			// Immutable empty list when no details exist.
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#hasEventDetailWithID(String)
	 */
	public boolean hasEventDetailWithID(String detailID) 
	{
		
		// A null id or an absent detail set gives false.
		if (eventDetails != null && detailID != null)
		{
			for (Iterator iter = eventDetails.iterator(); iter.hasNext();)
			{
				BeehiveElementChangeEventDetail detail = (BeehiveElementChangeEventDetail) iter.next();
				if (detailID.equals( detail.getID() ))
					return true;
			}
		}		
		return false;
	}
	
	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#getEventDetailWithID(String)
	 */
	public IBeehiveElementChangeEventDetail getEventDetailWithID(String detailID) 
	{
		
		// Matches by id alone, whatever the detail type; when one id occurs with several types,
		// which one is returned follows the set's iteration order.
		if (eventDetails != null && detailID != null)
		{
			for (Iterator iter = eventDetails.iterator(); iter.hasNext();)
			{
				BeehiveElementChangeEventDetail detail = (BeehiveElementChangeEventDetail) iter.next();
				if (detailID.equals( detail.getID() ))
					return detail;
			}
		}		
		return null;
	}	
	
	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#hasType(int)
	 */
	public boolean hasType(int filterType) 
	{
		// True when any bit of the mask is set. Example: hasType(ADD|DELETE) is true for an event
		// typed ADD.
		if ((type & filterType ) != 0)
			return true;
		return false;
	}
	
	/**
	 * @see com.dralelor.studio.core.common.IBeehiveElementChangeEvent#getChildrenEvents()
	 */
	public List getChildrenEvents()
	{
		// Returns the live list, or an immutable empty list when there are no children.
		return childrenEventsList != null ? childrenEventsList : Collections.EMPTY_LIST;
	}

	public boolean hasChildrenEventType(int filterType)
	{
		// Same bit test as hasType, applied to the OR of the child event types.
		if ((childrenEventType & filterType ) != 0)
			return true;
		return false;
	}
}
