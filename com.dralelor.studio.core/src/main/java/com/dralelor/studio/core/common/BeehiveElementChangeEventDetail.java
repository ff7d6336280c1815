/*
 * Records one property-level change inside a change event: its id, the type it was created with
 * and the value before the change. Details hash and compare by type and id only, so a set keeps
 * one per pair whatever the old value. getAdapter exposes the owning event's element, or a
 * workbench adapter whose label shows the type flags, the id and the old value.
 */
package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class BeehiveElementChangeEventDetail implements IBeehiveElementChangeEventDetail, IAdaptable 
{
	
	IBeehiveElementChangeEvent event;
	int type;
	/**
	 * The constructor asserts a non-null id; getID still maps null to an empty string.
	 */
	String id;
	Object oldValue;
		
	/**
	 * Creates an event detail for a given change event.
	 * @param event the change event to which the detail belongs to
	 * @param eventType the event type
	 * @param detailID the detail ID ( e.g. a property name, or a feature name ) 
	 */
	public BeehiveElementChangeEventDetail( IBeehiveElementChangeEvent event, int eventType, String detailID, Object oldValue)
	{
		// The assertion runs only when Java assertions are enabled.
		assert( event != null && detailID != null );
		
		this.event = event;
		this.type = eventType;
		this.id = detailID;
		this.oldValue = oldValue;
	}
		
	public IBeehiveElementChangeEvent getChangeEvent() 
	{
		return event;
	}
		
	public String getID() 
	{
		return id != null ? id : "";
	}
		
	public int getType() 
	{
		return type;
	}
	
	public Object getOldValue()
	{
		return oldValue;
	}

	/**
	 * Builds a new workbench adapter on each call; any other requested class gives null.
	 */
	public Object getAdapter( Class adapter) 
	{
		if (BeehiveElement.class.equals( adapter ))
			return event.getBeehiveElement();
		else if ( IWorkbenchAdapter.class.equals( adapter ) )
			return new BeehiveElementChangeEventDetailWA();
		else
			return null;	
	}

	/**
	 * hashCode and equals read id directly and rely on the non-null id the constructor asserts.
	 */
	public int hashCode()
	{
		return id.hashCode() + type;
	}	
	
    /**
     * The old value and the owning event play no part in equality.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof BeehiveElementChangeEventDetail)
        {
            BeehiveElementChangeEventDetail other = (BeehiveElementChangeEventDetail) obj;
            if (type == other.type && id.equals(other.id))
                return true;
            else
                return false;
        }
        return false;
    }
    
    /**
     * Inner (non-static) class that reads the enclosing detail's type, id and old value; the
     * object passed to its methods is ignored.
     */
    final class BeehiveElementChangeEventDetailWA implements IWorkbenchAdapter {
    	
    	Object[] NO_CHILDREN = new Object[0];
    	
    	public Object[] getChildren(Object o) 
    	{
    		return NO_CHILDREN;
    	}
    	public ImageDescriptor getImageDescriptor(Object object) 
    	{
    		return null;
    	}
    	/**
    	 * Example: a detail typed ADD with id "name" and old value "x" is labelled "( + )name
    	 * oldValue: x".
    	 */
    	public String getLabel(Object o) {
    		String s = "";
    		if (( getType() & IBeehiveElementChangeEvent.ADD ) != 0)
    			s = s + " + ";
    		if (( getType() & IBeehiveElementChangeEvent.DELETE ) != 0)
    			s = s + " - ";
    		if (( getType() & IBeehiveElementChangeEvent.PRE_DELETE ) != 0)
    			s = s + " #- ";
    		if (( getType() & IBeehiveElementChangeEvent.CHANGE ) != 0)
    			s = s + " * ";
    		if (( getType() & IBeehiveElementChangeEvent.LOAD ) != 0)
    			s = s + " L ";
    		if (( getType() & IBeehiveElementChangeEvent.SAVE ) != 0)
    			s = s + " S ";
    		if (( getType() & IBeehiveElementChangeEvent.CLOSE ) != 0)
    			s = s + " C ";
    		if (( getType() & IBeehiveElementChangeEvent.OPEN ) != 0)
    			s = s + " O ";
    		if ((getType() & IBeehiveElementChangeEvent.GROUP) != 0)
    			s = s + " GROUP ";
    		if ((getType() & IBeehiveElementChangeEvent.CHILDREN) != 0)
    			s = s + " .. ";
    		
    		return "(" + s + ")" + getID() + (getOldValue() != null ? (" oldValue: " +getOldValue()) : "");
    
    	}
    	
    	/**
    	 * Details have no tree parent.
    	 */
    	public Object getParent(Object o) {
    		return null;
    	}	
    }

}
