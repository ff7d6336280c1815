package com.dralelor.studio.core.common.resource;

import org.eclipse.core.runtime.IPath;

/**
 * Simple base implementation of the immutable interface <code>IPathSet</code>.
 * Your registered element-extension should return a PathSet and has to be very
 * carefully with the equals() and hashCode() methods
 * 
 * @see com.dralelor.studio.core.common.resource.IPathSet
 */
public class PathSet implements IPathSet
{
    private final IPath mainPath;
    /**
     * getPaths returns this array without copying, so writing into the returned array changes the
     * set.
     */
    private final IPath[] paths;
    
    /**
     * Creates a single path set with a file property path.
     * 
     * @param mainPath the main property path.
     */
    public PathSet(IPath mainPath) 
    {
        super();
        // The assert runs only when assertions are enabled.
        assert mainPath != null : "Path must not be null!"; //$NON-NLS-1$
        this.mainPath = mainPath;
        this.paths = new IPath[]{this.mainPath};
    }
    
    public PathSet(IPath[] paths) 
    {
        // The first path becomes the main path. An empty array throws
        // ArrayIndexOutOfBoundsException.
        this(paths, paths[0]);
    }
    
    /**
     * Creates an instance of a PathSet.
     * 
     * @param paths the assigned paths.
     * @param mainPath the main property path of the paths.
     */
    public PathSet(IPath[] paths, IPath mainPath) 
    {
        // mainPath is not checked for null or for membership in paths.
        super();
        this.mainPath = mainPath;
        this.paths = paths;
    }
    
    /*
     *  (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IPathSet#getMainPath()
     */
    public IPath getMainPath()
    {
        return mainPath;
    }
    
    /*
     *  (non-Javadoc)
     * @see com.dralelor.studio.core.common.resource.IPathSet#getPaths()
     */
    public IPath[] getPaths()
    {
        return paths;
    }
    
    /*
     *  (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    @SuppressWarnings("nls")
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        // Equal sets need the same main path and the same number of paths, with each path of this
        // set found the same number of times in the other one. Order is ignored.
        if (!(obj instanceof PathSet))
        {
            return false;
        }
        PathSet pSet = (PathSet) obj;
        // First check the equals on the mainPath!
        if (pSet == null || !mainPath.equals(pSet.mainPath) || paths.length != pSet.paths.length)
        {
            return false;
        }
        
        // check the sizes of both paths
        if (1 == paths.length)
        {
            // Skip the contains-check if there is no more path-elements
            return true;
        }
        
        boolean isEqual = true;

        // Check the all Paths within a contains-method. This is not fast, but
        // there is no sorting & interface yet.
        for (int i = 0; i < paths.length; i++)
        {
            int count = 0;
            for (int j = 0; j < pSet.paths.length; j++)
            {
                if (paths[i].equals(pSet.paths[j]))
                {
                    count++;
                }
            }
            for (int j = 0; j < paths.length; j++)
            {
                if (paths[i].equals(paths[j]))
                {
                    count--;
                }
            }
            if (count != 0)
            {
                isEqual = false;
                break;
            }
        }
        return isEqual;    
    }
    
    /*
     *  (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        if (paths == null)
        {
            return 0;
        }
        
        // Order-independent hashcode, as equals ignores the order of the paths
        int hashCode = 1;
        for (int i=0; i < paths.length; i++)
        {
            hashCode += ((paths[i] == null) ? 0 : paths[i].hashCode());
        }
        return hashCode;
    }
}
