package com.dralelor.studio.core.common;

/**
 * This interface is used to check objects which doesn't
 * appear in the UI. In fact the objects doesn't have a 
 * visual representation. If implemented the check of the
 * element will be redirected to an internal element.  
 */
public interface IBeehiveSpecialCheckable {

	/**
	 * Whether this beehive object is checkable and should have 
	 * error markers on resources decorations on items in various views.
	 * 
	 * @return true if the current beehive object is checkable 
	 * 		and should have error markers otherwise false
	 */
	public boolean isCheckableForMarkers();

	/**
	 * Returns an array of items which should be checked
	 * in the UI for markers. If the object isn't checkable
	 * for markers then an empty array will be returned.
	 * 
	 * @return an array of items which should be checked
	 * 		in the UI for markers. An empty array will be 
	 * 		returned if the object isn't checkable for 
	 * 		markers
	 * 
	 *  @see #isCheckableForMarkers() 
	 */
	public Object[] getElementsToCheckForMarkers();

}
