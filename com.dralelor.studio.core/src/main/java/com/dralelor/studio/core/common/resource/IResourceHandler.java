package com.dralelor.studio.core.common.resource;

import com.dralelor.studio.core.common.BeehiveElement;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.runtime.CoreException;

/**
 * Per-element-kind access to resources. The resource manager logs anything thrown from these
 * methods and moves on. It calls resourceChanged only for event types inside getEventTypeMask, and
 * at most once per event even when several elements share one handler.
 */
public interface IResourceHandler
{
    /**
     * To get all property paths for one BeehiveElement. Take care to return always an List,
     * which contains the main path at the first position.
     * 
     * @param element
     *            the BeehiveElement to use for handling the resource.
     * @return A PathSet containing the Main Path plus a List of all paths
     *         associated with this element.
     * @throws CoreException
     *             error occurred resource handling.
     */
    public IPathSet getPathSet(BeehiveElement element) throws CoreException;
    
    /**
     * Methods to get for Beehive Element by a given resource. The override may
     * fall back to getPathSet() and compare with the paths of the PathSet.
     * 
     * @param resource
     *            the resource of the pathSet. The resource must be part of an
     *            opened project.
     * @return the associated BeehiveElement or null.
     * @throws CoreException
     *             error occured resource handling.
     */
    public BeehiveElement getBeehiveElement(IResource resource) throws CoreException;
    
    /**
     * To deliver a resource change into the handler. 
     * 
     * @param resourceChangeEvent the resource change event.
     * @throws CoreException error occurred resource handling.
     */
    public void resourceChanged(IResourceChangeEvent resourceChangeEvent) throws CoreException;
    
    /**
     * To closes/cleanup this resource handler. Must be possible to
     * call this method multiple times.
     */
    public void dispose();

    /**
     * The mask used to inform the default resource management
     * about the events to be handled by this instance.
     * 
     * @return the mask, {@link IResourceChangeEvent#POST_CHANGE} by default.
     * 
     * @see IResourceChangeEvent#PRE_CLOSE
     * @see IResourceChangeEvent#PRE_DELETE
     * @see IResourceChangeEvent#POST_CHANGE
     * @see IResourceChangeEvent#PRE_BUILD
     * @see IResourceChangeEvent#POST_BUILD
     */
    public int getEventTypeMask();
    
    /**
     * No-op base handler. It has no paths, finds no elements, ignores every change and listens to
     * POST_CHANGE, so subclasses override only what they need.
     */
    public class ResourceHandlerStub implements IResourceHandler
    {
        /*
         *  (non-Javadoc)
         * @see com.dralelor.studio.core.common.resource.IResourceHandler#getPathSet(com.dralelor.studio.core.common.BeehiveElement)
         */
        public IPathSet getPathSet(BeehiveElement element) throws CoreException
        {
            return null;
        }
        
        /*
         *  (non-Javadoc)
         * @see com.dralelor.studio.core.common.resource.IResourceHandler#getBeehiveElement(org.eclipse.core.resources.IResource)
         */
        public BeehiveElement getBeehiveElement(IResource resource) throws CoreException
        {
            // return null by default
            return null;
        }
        
        /*
         *  (non-Javadoc)
         * @see com.dralelor.studio.core.common.resource.IResourceHandler#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
         */
        public void resourceChanged(IResourceChangeEvent resourceChangeEvent) throws CoreException
        {    
        }
        
        /*
         *  (non-Javadoc)
         * @see com.dralelor.studio.core.common.resource.IResourceHandler#dispose()
         */
        public void dispose()
        {
        }
        
        /*
         *  (non-Javadoc)
         * @see com.dralelor.studio.core.common.resource.IResourceHandler#getEventTypeMask()
         */
        public int getEventTypeMask()
        {
            // POST_CHANGE is the default mask described by getEventTypeMask.
            return IResourceChangeEvent.POST_CHANGE;
        }
    }
}
