/*
 * Lets an element report the name of the category it belongs to.
 */
package com.dralelor.studio.core.common;

public interface ICategorizable {

	public String getCategoryName();
	
}
