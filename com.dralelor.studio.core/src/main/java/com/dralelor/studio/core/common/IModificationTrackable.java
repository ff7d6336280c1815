/*
 * Lets an element report whether its resources changed since it was last loaded.
 */
package com.dralelor.studio.core.common;

public interface IModificationTrackable {

	public boolean hasBeenModifiedResourcesSinceLastLoad();
	
}
