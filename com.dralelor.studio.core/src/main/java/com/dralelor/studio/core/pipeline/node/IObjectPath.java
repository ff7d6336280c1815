package com.dralelor.studio.core.pipeline.node;

/**
 * An element that provides an object path.
 */
public interface IObjectPath 
{
	/**
	 * Path to the child key.
     * @return object path value
	 */
    String getObjectPath();
}
