package com.dralelor.studio.core.common;

import org.eclipse.core.resources.IResource;

/**
 * This resource is acting as a marker resource leading
 * a marker to be created and handled in the UI.
 */
public interface IMarkerResource {

	/**
	 * Returns the marker resource associated with the 
	 * current object. If this method returns <code>null</code>
	 * then the current object won't appear as a marker source.
	 * 
	 * @return the associated marker resource
	 */
	public IResource getMarkerResource();

}
