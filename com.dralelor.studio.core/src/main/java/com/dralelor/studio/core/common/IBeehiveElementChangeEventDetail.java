package com.dralelor.studio.core.common;

/**
 * Information about change that occurs
 */
public interface IBeehiveElementChangeEventDetail
{
	/**
	 * Standard detail ids. Other ids, such as "base_file_name", are passed as plain strings.
	 */
	String ID_PROPERTY_CHANGE = "property";
	String ID_NAME_CHANGED = "name";
	String ID_REFRESH_UI = "refresh";
	
	public String getID();
	
	/**
	 * Gets the type of change that was posted
	 * 
	 * @return the type of change that was posted
	 */
	public int getType();
	
	/**
	 * Gets the basic event tied to this change
	 * 
	 * @return the basic event tied to this change
	 */
	public IBeehiveElementChangeEvent getChangeEvent();
	
	/** 
	 * Gets the old value
	 */
	public Object getOldValue();
}
