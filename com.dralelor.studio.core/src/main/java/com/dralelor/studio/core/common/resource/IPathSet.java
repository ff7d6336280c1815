package com.dralelor.studio.core.common.resource;

import org.eclipse.core.runtime.IPath;

/**
 * This is a helper class for BeehiveElements. To specific the PathSet you
 * just need a simple getter which returns your relevant paths.
 * The Methods
 * <code>getPaths(),getMainPath()</code> allows to
 * handle a custom implementation of the <code>PathSet</code>. Please take care,
 * that you implement one class, which is the best option for most BeehiveElements
 *
 */
public interface IPathSet 
{
    /**
     * Returns the main property path of this resource set.
     * 
     * @return The Main-Resource e.g. a source-file or a folder or a project file
     */
    public IPath getMainPath();

    /**
     * Returns all property path of this resource set.
     * 
     * @return all Resources associated in an array.
     */
    public IPath[] getPaths();
}
