package com.dralelor.studio.core.common.resource;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.extensionpoint.ElementExtension;
import com.dralelor.studio.core.common.extensionpoint.ElementManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ISaveContext;
import org.eclipse.core.resources.ISaveParticipant;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The Beehive resource manager is a wrapper for wide resource handling in Beehive.
 * 
 * The BeehiveElement is used to allow a common (dis)access through
 * clients globaly to the resources and their data that belong to a Beehive element.
 * 
 * The idea is to leave the resources on your drive and provide access to get there
 * contents as you wish. One is a file-handle -> use this one. One is a resource -> use this one e.g.
 * but note that attaching a lazy resource handle may not be in sync to the real world (may not exist) or may
 * fail if the projects is closed but exists. All depends on the action you take,
 * you always have to think in BeehiveElements and what action operates on any BeehiveElement. 
 * 
 */
public class BeehiveResourceManager implements IResourceChangeListener, ISaveParticipant
{
    /**
     * Created on the first getInstance call and kept for the lifetime of the class.
     */
    private static BeehiveResourceManager instance = null;

    /**
     * Shared empty arrays let the array getters return something iterable instead of null.
     */
    private static final IResource[] NO_RESOURCES = new IResource[0];
    private static final File[] NO_FILES = new File[0];

    /** The current class-global instance **/
    public static BeehiveResourceManager getInstance()
    {
        if (instance == null)
        {
            instance = new BeehiveResourceManager();
        }
        return instance;
    }
    
    /**
     * The private constructor to avoid obtaining a instance. There is only one instance in Beehive
     */
    private BeehiveResourceManager()
    {
        super();
        if (BeehivePlugin.DEBUG_STARTUP) 
        {
            BeehivePlugin.trace("startBeehiveElement Resource Manager", "constructed."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * To get a Beehive Element by a given resource. The resource handling
     * methods are taken from the BeehiveElementExtensions.
     * 
     * @param resource
     *            the resource. The resource must be part of an
     *            opened project.
     * @return the associated BeehiveElement or null.
     */
    public BeehiveElement getBeehiveElement(IResource resource)
    {
        // Handlers are asked in the iteration order of the element map, and the first non-null
        // answer wins. When two handlers claim the same resource, that order decides which element
        // is returned.
        for (BElement element : (Collection<BElement>) ElementManager.getInstance().getElements().values())
        {
            IResourceHandler handler = element.getResourceHandler();
            if (handler != null)
            {
                try
                {
                    BeehiveElement result = handler.getBeehiveElement(resource);
                    if (result != null)
                    {
                        return result;
                    }
                }
                catch (CoreException e)
                {
                    BeehivePlugin.log(e);
                }
                catch (Throwable e)
                {
                    BeehivePlugin.log(e);
                }
            }
        }    
        return null;
    }

    /**
     * To get the resource of the main path.
     * 
     * @param element
     *            the BeehiveElement to use for handling the resource. The
     *            element must be part of an opened project.
     * @return the IResource associated with this element or null.
     */
    public IResource getResource(BeehiveElement element)
    {
        try
        {
            IPathSet pathSet = this.getPathSet(element);
            if (pathSet == null)
            {
                return null;
            }
            
            // Only the main path is resolved. A path with a device, or one outside an open
            // project, gives null.
            return PathResolver.getInstance().getResource(pathSet.getMainPath());
        }
        catch (CoreException e)
        {
            BeehivePlugin.log(e);
        }
        catch (Throwable e)
        {
            BeehivePlugin.log(e);
        }
        return null;
    }

    /**
     * To get main which is mainly used to handle files (which allows elements
     * like project working with non-IResources).
     * 
     * @param element
     *            the BeehiveElement to use for handling the resource.
     * @return the File of the primary path
     */
    public File getFile(BeehiveElement element)
    {
        try
        {
            IPathSet pathResource = getPathSet(element);
            if (pathResource == null)
            {
                return null;
            }

            IPath mainPath = pathResource.getMainPath();
            if (mainPath == null)
            {
                return null;
            }
            
            //path includes a device and is absolute -> resolve
            if (mainPath.getDevice() != null)
            {
                return PathResolver.getInstance().getFile(mainPath);    
            }
            
            // This asks the handler for the path set a second time. It gives null when the main
            // path does not resolve inside an open project.
            IResource resource = getResource(element);
            if (resource == null)
            {
                return null;
            }
            
            // getLocation is null when the workspace cannot map the resource to the local file
            // system.
            IPath resPath = resource.getLocation();
            if (resPath == null)
            {
                return null;
            }
            return resPath.toFile();
        }
        catch (CoreException e)
        {
            BeehivePlugin.log(e);
        }
        catch (Throwable e)
        {
            BeehivePlugin.log(e);
        }
        return null;
    }

    /**
     * To get all resources
     * 
     * @param element
     *            the BeehiveElement to use for handling the resource.
     * @return the existing resources of all paths associated with this element.
     */
    public IResource[] getResources(BeehiveElement element)
    {
        try
        {
            IPathSet pathSet = getPathSet(element);
            if (pathSet != null)
            {
                IPath[] paths = pathSet.getPaths();
                if (paths.length > 0)
                {
                    // Single-path sets skip building a list.
                    if (1 == paths.length)
                    {
                        IResource result = PathResolver.getInstance().getResource(paths[0]);
                        return result != null ? new IResource[]{result} : NO_RESOURCES;    
                    }
                    
                    // Paths that do not resolve are dropped, so the array can be shorter than
                    // getPaths() but keeps its order.
                    List resources = new ArrayList(paths.length);
                    for (int i = 0; i < paths.length; i++)
                    {
                        IResource result = PathResolver.getInstance().getResource(paths[i]);
                        if (result != null)
                        {
                            resources.add(result);    
                        }
                    }
                    return (IResource[]) resources.toArray(new IResource[resources.size()]);
                }
            }
        }
        catch (CoreException e)
        {
            BeehivePlugin.log(e);
        }
        catch (Throwable e)
        {
            BeehivePlugin.log(e);
        }
        // A missing path set, an empty path list or a failure all give an empty array, never null.
        return NO_RESOURCES;
    }

    /**
     * To get all files
     * 
     * @param element the BeehiveElement to use for handling the resource.
     * @return an empty array.
     */
    public File[] getFiles(BeehiveElement element)
    {
        try
        {
            getPathSet(element);
        }
        catch (CoreException e)
        {
            BeehivePlugin.log(e);
        }
        catch (Throwable e)
        {
            BeehivePlugin.log(e);
        }
        return NO_FILES;
    }

    /**
     * To get the Path for an element.
     * 
     * @param element
     *            the BeehiveElement to use for handling the resource.
     * @return the path set associated with this element or null.
     * @throws CoreException
     *             error occurred resource handling.
     */
    public IPathSet getPathSet(BeehiveElement element) throws CoreException
    {
        // element must not be null. The handler receives the element's BeehiveElement adapter, not
        // necessarily the element object itself.
        BElement bElement = element.getMetaData();
        if (bElement != null) 
        {
            
            IResourceHandler handler = bElement.getResourceHandler();
            if (handler != null)
            {
                return handler.getPathSet((BeehiveElement) element.getAdapter(BeehiveElement.class));
            }
        }    
        return null;
    }

    /**
     * Creates a modification stamp from the given BeehiveElement instance.
     */
    public ResourceModificationStamp createResourceModificationStamp(BeehiveElement element)
    {
        // Stamps are read now. Comparing this with a later stamp through equals tells whether the
        // resources changed in between.
        return new ResourceModificationStamp(element.getAssociatedResources());
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
    public void resourceChanged(IResourceChangeEvent event) 
    {
        // The start and finish calls bracket the whole event, so the element manager sees it as
        // one change. The finally block makes sure finish runs even when a handler throws an
        // unchecked exception.
        BeehiveElementManager.getInstance().startBeehiveElementChange();
        try 
        {
            // Holds handlers already notified, so a handler shared by several elements gets each
            // event only once.
            HashSet handled = new HashSet();
            for (BElement element : (Collection<BElement>) ElementManager.getInstance().getElements().values())
            {
                // Only root elements are started here. Children and extension elements are reached
                // by the recursion.
                if (element.getParentChain().isEmpty())
                {
                    resourceChanged(element, event, handled);
                }
            }
        } 
        finally
        {
            BeehiveElementManager.getInstance().finishBeehiveElementChange();
        }
    }

    /**
     * Visit order is the element's own handler, then the elements of its extensions, then its
     * children. The handler is called only when the event type shares a bit with its mask.
     */
    protected void resourceChanged(BElement element, IResourceChangeEvent event, Set handled)
    {
        IResourceHandler handler = element.getResourceHandler();
        if (handler != null 
                && (event.getType() & handler.getEventTypeMask()) != 0
                && !handled.contains(handler))
        {
            try 
            {
                if (BeehivePlugin.DEBUG_BEEHIVE_ELEMENT_MANAGER_RESOURCE_CHANGE) 
                {
                    BeehivePlugin.trace("BeehiveResourceManager.resourceChanged", handler + " -> " + event.toString()); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Marked as handled before the call, so a handler that throws is not called again
                // for the same event through another element.
                handled.add(handler);
                handler.resourceChanged(event);
            }
            catch (CoreException e)
            {
                BeehivePlugin.log(e);
            }
        }

        try
        {
            for (ElementExtension extension : (Collection<ElementExtension>) element.getExtensions().values())
            {
                resourceChanged(ElementManager.getInstance().getElement(extension.getElementClass()), event, handled);
            }
            for (BElement child : element.getChildren())
            {
                resourceChanged(child, event, handled);
            }
        }
        catch (ClassNotFoundException e)
        {
            BeehivePlugin.log(e);
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.resources.ISaveParticipant#doneSaving(org.eclipse.core.resources.ISaveContext)
     */
    public void doneSaving(ISaveContext context)
    {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.resources.ISaveParticipant#prepareToSave(org.eclipse.core.resources.ISaveContext)
     */
    public void prepareToSave(ISaveContext context) throws CoreException
    {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.resources.ISaveParticipant#rollback(org.eclipse.core.resources.ISaveContext)
     */
    public void rollback(ISaveContext context)
    {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.core.resources.ISaveParticipant#saving(org.eclipse.core.resources.ISaveContext)
     */
    public void saving(ISaveContext context) throws CoreException
    {
        // Asks the workspace to keep a delta from this save, so changes made between sessions can
        // be reported in a later session.
        context.needDelta();
    }
}
