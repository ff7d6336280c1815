/*
 * Lets an object list the beehive elements it refers to.
 */
package com.dralelor.studio.core.common;

public interface IReferencesBeehiveElement {

	public Object[] getReferencedBeehiveElements();
	
}
