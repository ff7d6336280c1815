package com.dralelor.studio.core.common;

/**
 * Beehive objects that have a location where they are
 * installed on the server implement this interface. 
 */
public interface ILocation {
    /**
     * Returns the location where the instance implementing
     * this interface should be installed on the server side.
	 * 
	 * @return the location where the instance implementing
     * this interface should be installed on the server side
     */
	String getLocationString();
}
