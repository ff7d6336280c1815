package com.dralelor.studio.core.common.markers;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehiveElementManager;
import com.dralelor.studio.core.common.ILocation;
import com.dralelor.studio.core.common.IMarkerResource;
import com.dralelor.studio.core.common.extensionpoint.BElement;
import com.dralelor.studio.core.common.resource.BeehiveResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Central instance for marker support for beehive elements.
 * 
 */
public class BeehiveMarkerManager implements IBeehiveMarkerConstants
{
    private static final String    TRACE_DELETE_MARKER                  = "BeehiveMarkerManager#deleteMarker";  //$NON-NLS-1$
    private static final String    TRACE_CREATE_MARKER                  = "BeehiveMarkerManager#createMarker";  //$NON-NLS-1$
   
    /**
     * The handle identifier stored under this key is how markers are mapped back to their elements
     * when filtering and resolving.
     */
    static final String            ATTRIBUTE_HANDLE_ID                  = "id";    //$NON-NLS-1$
  
    /**
     * Handed to every caller as the empty result, so it must stay empty.
     */
    static final IMarker[]         NO_MARKERS                           = {};

    /**
     * This is a static class
     */
    private BeehiveMarkerManager()
    {
        super();
    }
    
    /**
     * This method creates a marker for a beehive element and sets the given marker attributes.
     * <p>
     * The id attribute is set to the handle identifier of the beehive element, so the markers can later be found
     * for the beehive element.
     * </p>
     * <p>
     * The marker attribute {@link IMarker#LOCATION} is set by the marker manager unless the given attributes
     * already contain a value for it.
     * </p>
     * 
     * @param element The beehive element on which the marker is set
     * @param attributes The attributes for the marker Map<String, ? extends Object>
     * @param markerType The type of the marker
     * @return The created marker or null if the marker resource is not accessible
     * @throws CoreException If creating the marker or setting its attributes fails
     */
    public static IMarker createMarker(BeehiveElement element, Map attributes, String markerType) throws CoreException
    {
        IMarker marker = null;

        // Never null, because it falls back to the workspace root. Markers of elements without
        // their own resource therefore land on the root.
        IResource resource = getBeehiveElementMarkerResource(element);
        // When the resource is not accessible, nothing is created, the attributes are left
        // untouched and null is returned.
        if( resource.isAccessible() )
        {
            if (attributes == null)
            {
                attributes = new HashMap();
            }
            // The caller's map is filled in place and gains the id and location entries;
            // createSearchMarker copies the map instead.
            fillMarkerAttributesForElement(attributes, element);

            marker = resource.createMarker(markerType);
            marker.setAttributes(attributes);

            if (BeehivePlugin.DEBUG_BEEHIVE_MARKER_MANAGERS)
            {
                BeehivePlugin.getLogger().trace(
                        TRACE_CREATE_MARKER,
                        "Create marker for " + element.toStringElement() + " with id " + markerType); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return marker;
    }
    
    /**
     * Fills the marker attributes for a beehive element.
     * 
     * @param attributes The marker attributes to be filled. Must not be null.
     * @param beehiveElement The describable beehive element. Must not be null.
     */
    static void fillMarkerAttributesForElement(Map attributes, BeehiveElement beehiveElement)
    {
        assert(attributes != null) : "Map for attributes must not be null!"; //$NON-NLS-1$
        assert(beehiveElement != null) : "Beehive element must not be null!"; //$NON-NLS-1$

        // make it possible to find the markers of this element later
        attributes.put(ATTRIBUTE_HANDLE_ID, beehiveElement.getHandleIdentifier());

        // A location supplied by the caller is kept, while the handle id is always overwritten.
        if( !attributes.containsKey(IMarker.LOCATION) )
        {
        	String location = ""; //$NON-NLS-1$

        	// Example: an element with metadata named "Pipeline" and workbench label "Start" gets
        	// "Pipeline: Start". Without metadata only the label is used, or the identifying name
        	// when no IWorkbenchAdapter is available.
        	if( beehiveElement instanceof ILocation )
        	{
        		location = ((ILocation)beehiveElement).getLocationString();
			}
        	else
        	{
        		BElement metadata = beehiveElement.getMetaData();
        		if( metadata != null )
        		{
        			location += (metadata.getName() + ": "); //$NON-NLS-1$
        		}

        		IWorkbenchAdapter markerViewAdapter = (IWorkbenchAdapter)beehiveElement.getAdapter(IWorkbenchAdapter.class);
        		if( markerViewAdapter != null )
        		{
        			location += markerViewAdapter.getLabel(beehiveElement);
        		}
        		else
        		{
        			location += beehiveElement.getIdentifyingName();
        		}
        	}

            // Only a null location string from an ILocation element is skipped; an empty string is
            // still stored.
            if( location != null )
            {
            	attributes.put(IMarker.LOCATION, location);
            }
        }
    }

    
    /**
     * Deletes all beehive element markers from the workspace.
     * 
     * @throws CoreException if the attempt to delete the markers fails
     */
    public static void deleteAllBeehiveMarkers() throws CoreException
    {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        if( workspaceRoot != null && workspaceRoot.isAccessible() )
        {
            if (BeehivePlugin.DEBUG_BEEHIVE_MARKER_MANAGERS)
            {
                BeehivePlugin.getLogger().trace(TRACE_DELETE_MARKER, "Delete all markers for workspace!"); //$NON-NLS-1$
            }

            // Delete the beehive element markers of all resources within the workspace.
            workspaceRoot.deleteMarkers("com.dralelor.studio.core.beehive_element_marker", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
        }
    }

    /**
     * Deletes all beehive element markers of the project of the given cartridge.
     * 
     * @param cartridge The cartridge whose project markers shall be deleted
     * @throws CoreException if the attempt to delete the markers fails
     */
    public static void deleteAllBeehiveMarkers(Cartridge cartridge) throws CoreException
    {
        // A cartridge without a project deletes nothing, since deleteAllMarkers ignores a null
        // resource.
        IProject cartridgeProject = cartridge.getProject();
        deleteAllMarkers(cartridgeProject, "com.dralelor.studio.core.beehive_element_marker"); //$NON-NLS-1$
    }

    /**
     * This method deletes all beehive element markers of the given project and its children.
     * 
     * @param project The project for which the markers shall be deleted.
     * @throws CoreException if the attempt to delete the markers fails
     */
    public static void deleteAllBeehiveMarkers(IProject project) throws CoreException
    {
        deleteAllMarkers(project, "com.dralelor.studio.core.beehive_element_marker"); //$NON-NLS-1$
    }

    /**
     * This method deletes all markers of type markerType (including subtypes) for the given resource and its
     * children.
     * 
     * @param resource The resource for which the marker must be deleted
     * @param markerType The qualified name of the marker type which must be part of the resource markers
     * @throws CoreException if the attempt to delete the markers fails
     */
    static void deleteAllMarkers(IResource resource, String markerType) throws CoreException
    {
        if( resource != null && resource.isAccessible() )
        {
            if (BeehivePlugin.DEBUG_BEEHIVE_MARKER_MANAGERS)
            {
                BeehivePlugin.getLogger().trace(
                        TRACE_DELETE_MARKER,
                        "Delete all markers for resource: " + resource.getFullPath()); //$NON-NLS-1$
            }

            // true includes subtypes of markerType, and DEPTH_INFINITE covers every descendant
            // resource.
            resource.deleteMarkers(markerType, true, IResource.DEPTH_INFINITE);
        }
    }

    /**
     * This method gets the beehive element markers of the beehive element.
     *
     * @param element The beehive element
     * @param searchSuperclasses The flag determines whether markers of the child resources of the marker resource
     *            are searched as well
     * @return The beehive element markers which are associated with the element.
     * @throws CoreException If the method fails.
     */
    public static IMarker[] getBeehiveMarkers(BeehiveElement element, boolean searchSuperclasses) throws CoreException
    {
        return getMarkers(element, searchSuperclasses, "com.dralelor.studio.core.beehive_element_marker", true); //$NON-NLS-1$
    }

    /**
     * This method gets the markers of the beehive element. These are all marker of type<br>
     * markerType.
     *
     * @param beehiveElement The describable beehive element
     * @param searchSuperclasses The flag determines whether markers of the child resources of the marker resource
     *            are searched as well
     * @param markerType The marker type which markers are found
     * @param includeSubtypes determines whether subtypes are includes or not
     * @return The markers which are associated with the element.
     * @throws CoreException If the method fails.
     */
    public static IMarker[] getMarkers(BeehiveElement beehiveElement, boolean searchSuperclasses, String markerType, boolean includeSubtypes) throws CoreException
    {

        // get the resource on which the marker are stored
        IResource resource = getBeehiveElementMarkerResource(beehiveElement);
        // An inaccessible marker resource yields no markers rather than an exception.
        if( !resource.isAccessible() )
        {
            return NO_MARKERS;
        }

        // Return all markers which have a subclass of the specified markerType
        IMarker[] markers = resource.findMarkers(markerType, includeSubtypes, (searchSuperclasses ? IResource.DEPTH_INFINITE
                : IResource.DEPTH_ZERO));

        // Keep only the markers of the passed element
        if (markers.length > 0)
        {
            // Several elements can share one marker resource, and a deep search also finds markers
            // on descendant resources. The handle id filter is what limits the result to this
            // element.
            return filterMarkersForBeehiveElement(markers, beehiveElement, null);
        }

        return NO_MARKERS;
    }

    
    /**
     * This method filters markers for the given describableElement.
     * @param markers The markers to filter
     * @param describableElement Beehive element for which markers are
     * @param invalidMarkerType determines the markers which shall not be returned
     * @return filtered marker
     * @throws CoreException in case of errors
     */
    static IMarker[] filterMarkersForBeehiveElement(IMarker[] markers, BeehiveElement describableElement, String invalidMarkerType) throws CoreException
    {
        // Created lazily so the common no-match case allocates nothing.
        List filteredMarkers = null;

        // get handle identifier to check if it matches with the marker attribute
        String elementHandleIdentifier = describableElement.getHandleIdentifier();

        for (int i = 0; i < markers.length; i++)
        {
            // A marker is kept only if it still exists, is not of the excluded type, is a
            // transient or persistent beehive element marker, and carries this element's handle
            // id. Markers of other types never match, even with the same id.
            if( markers[i].exists()
                    && (invalidMarkerType == null || !markers[i].isSubtypeOf(invalidMarkerType))
                    && (markers[i].isSubtypeOf("com.dralelor.studio.core.beehive_element_transient_marker") || markers[i].isSubtypeOf("com.dralelor.studio.core.beehive_element_persistent_marker")) //$NON-NLS-1$ //$NON-NLS-2$
                    && elementHandleIdentifier.equals(markers[i].getAttribute(ATTRIBUTE_HANDLE_ID, null)) )
            {

                if (filteredMarkers == null)
                {
                    filteredMarkers = new ArrayList();
                }
                filteredMarkers.add(markers[i]);
            }
        }

        // When nothing matches, the shared NO_MARKERS array is returned, so callers must not write
        // into the result.
        return (filteredMarkers != null ? (IMarker[]) filteredMarkers.toArray(new IMarker[filteredMarkers.size()]) : NO_MARKERS);
    }

    /**
     * Use this method to get the describableElement of the Beehive element for the specified marker.
     * 
     * @param marker The marker
     * @return The describableElement this marker belong to, null if the describableElement could not be found or if the
     *         marker does not belong to any describable element.
     */
    public static BeehiveElement getBeehiveElement(IMarker marker)
    {
        return getBeehiveElement(marker, false);
    }

    /**
     * Use this method to get the BeehiveElement for the specified marker.
     * 
     * @param marker The marker
     * @param createBeehiveElementIfNecessary Flag determines whether beehive element shall be created or not
     * @return The BeehiveElement this marker belong to, null if the BeehiveElement could not be found or if the
     *         marker does not belong to any element.
     */
    public static BeehiveElement getBeehiveElement(IMarker marker, boolean createBeehiveElementIfNecessary)
    {
        assert(marker != null) : "A marker must be specified!"; //$NON-NLS-1$

        // if the marker does not exist anymore it should not be mapped to any describable element
        if (marker.exists())
        {

            try
            {
                // check if this is a beehive element marker. If so, get the element by the handle identifier which
                // is stored as marker attribute.
                if (marker.isSubtypeOf("com.dralelor.studio.core.beehive_element_transient_marker") //$NON-NLS-1$
                        || marker.isSubtypeOf("com.dralelor.studio.core.beehive_element_persistent_marker")) //$NON-NLS-1$
                {
                    // A beehive marker without an id attribute maps to null. Otherwise the element
                    // is resolved from its handle identifier and created only when the flag is
                    // set.
                    String beehiveElementId = marker.getAttribute(ATTRIBUTE_HANDLE_ID, null);
                    return (beehiveElementId != null ? BeehiveElementManager.getInstance().create(beehiveElementId, createBeehiveElementIfNecessary) : null);
                }

                // get the the describable element by using the marker resource
                else
                {
                    // Other markers are mapped through the resource they sit on.
                    return BeehiveResourceManager.getInstance().getBeehiveElement(marker.getResource());
                }

            }
            catch (CoreException ex)
            {
                // Failures while reading the marker type or attributes map to null instead of
                // propagating.
                return null;
            }
        }

        // the marker does not exist
        else
        {
            return null;
        }
    }

    
    /**
     * Use this method to get the BeehiveElement for the specified marker delta.
     * 
     * @param markerDelta The markerDelta
     * @return The BeehiveElement this marker belong to, null if the describableElement could not be found or if the
     *         marker does not belong to any describable element.
     */
    public static BeehiveElement getBeehiveElement(IMarkerDelta markerDelta)
    {
        return getBeehiveElement(markerDelta, false);
    }

    /**
     * Use this method to get the BeehiveElement for the specified marker delta.
     * 
     * @param markerDelta The markerDelta
     * @param createBeehiveElementIfNecessary Flag determines whether beehive element shall be created or not
     * @return The BeehiveElement this marker belong to, null if the describableElement could not be found or if the
     *         marker does not belong to any describable element.
     */
    public static BeehiveElement getBeehiveElement(IMarkerDelta markerDelta, boolean createBeehiveElementIfNecessary)
    {
        assert(markerDelta != null) : "A marker delta must be specified!"; //$NON-NLS-1$

        // Wrapping lets deltas reuse the marker lookup, including deltas of deleted markers whose
        // IMarker no longer exists.
        return getBeehiveElement(new MarkerDeltaMarker(markerDelta), createBeehiveElementIfNecessary);
    }

    /**
     * This method creates a search marker for the given beehive element.
     * 
     * @param beehiveElement The beehive element on which the marker is set
     * @param markerAttributes The optional marker attributes to set.
     * @return The created marker or null if the marker resource is not accessible
     * @throws CoreException If creating the marker or setting its attributes fails
     */
    public static IMarker createSearchMarker(BeehiveElement beehiveElement, Map markerAttributes) throws CoreException
    {
        assert(beehiveElement != null) : "Beehive element must not be null!"; //$NON-NLS-1$

        IMarker marker = null;

        // get the resource on which the marker are stored
        IResource resource = getBeehiveElementMarkerResource(beehiveElement);
        if (resource != null && resource.isAccessible())
        {

            marker = resource.createMarker("com.dralelor.studio.core.beehive_element_searchmarker"); //$NON-NLS-1$

            // Copies the caller's map so it is left unchanged; 1 is only the initial capacity when
            // no attributes are given.
            HashMap attributes = (markerAttributes != null ? new HashMap(markerAttributes) : new HashMap(1));
            fillMarkerAttributesForElement(attributes, beehiveElement);
            marker.setAttributes(attributes);

            if (BeehivePlugin.DEBUG_BEEHIVE_MARKER_MANAGERS)
            {
                BeehivePlugin.getLogger().trace(TRACE_CREATE_MARKER, "Create marker for " + beehiveElement.toStringElement() + " with id " + "com.dralelor.studio.core.beehive_element_searchmarker"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        return marker;
    }


    
    /**
     * Returns the resource on which the markers of the given beehive element are stored. Falls back to the
     * workspace root if neither the element nor any of its parents provides a resource.
     * @param beehiveElement current beehive element
     * @return resource
     */
    static IResource getBeehiveElementMarkerResource(BeehiveElement beehiveElement)
    {
        BeehiveElement element = beehiveElement;
        IResource markerResource = null;
        // Walks up the parent chain. An IMarkerResource returning null does not stop the walk; the
        // parent is tried next.
        while( element != null && markerResource == null )
        {
            if( element instanceof IMarkerResource )
            {
                markerResource = ((IMarkerResource)element).getMarkerResource();
            }
            else
            {
                markerResource = (IResource)element.getAdapter(IResource.class);
            }
            element = element.getParent();
        }
        // The fallback guarantees a resource; createMarker and getMarkers call isAccessible on the
        // result without a null check.
        if( markerResource == null )
        {
            markerResource = ResourcesPlugin.getWorkspace().getRoot();
        }

        return markerResource;
    }

    /**
     * This inner class is necessary because the provided {@link IMarkerDelta} object must be adapted to the
     * {@link IMarker} object.
     */
    static final class MarkerDeltaMarker implements IMarker
    {
        IMarkerDelta markerDelta;

        MarkerDeltaMarker(IMarkerDelta markerDelta)
        {
            this.markerDelta = markerDelta;
        }

        public boolean equals(Object other)
        {
            // Equal only to another wrapper with an equal delta. hashCode also delegates to the
            // delta, which keeps the two consistent.
            if (this.getClass() != other.getClass())
            {
                return false;
            }
            return markerDelta.equals(((MarkerDeltaMarker) other).markerDelta);
        }

        public Object getAttribute(String attributeName)
        {
            return markerDelta.getAttribute(attributeName);
        }

        public boolean getAttribute(String attributeName, boolean defaultValue)
        {
            return markerDelta.getAttribute(attributeName, defaultValue);
        }

        public int getAttribute(String attributeName, int defaultValue)
        {
            return markerDelta.getAttribute(attributeName, defaultValue);
        }

        public String getAttribute(String attributeName, String defaultValue)
        {
            return markerDelta.getAttribute(attributeName, defaultValue);
        }

        public Map getAttributes()
        {
            return markerDelta.getAttributes();
        }

        public Object[] getAttributes(String[] attributeNames)
        {
            return markerDelta.getAttributes(attributeNames);
        }

        public long getId()
        {
            return markerDelta.getId();
        }

        public IResource getResource()
        {
            return markerDelta.getResource();
        }

        public String getType()
        {
            return markerDelta.getType();
        }

        public int hashCode()
        {
            return markerDelta.hashCode();
        }

        public boolean isSubtypeOf(String superType)
        {
            return markerDelta.isSubtypeOf(superType);
        }

        public String toString()
        {
            return "MarkerDeltaMarker: " + markerDelta.toString(); //$NON-NLS-1$
        }

        /**
         * The wrapper is read-only: delete and all setters do nothing.
         */
        public void delete() throws CoreException
        {
        }

        /**
         * Reports true for any wrapped delta, so getBeehiveElement still resolves the element for
         * a marker that has already been removed.
         */
        public boolean exists()
        {
            if (markerDelta != null)
            {
                return true;
            }
            return false;
        }

        public long getCreationTime() throws CoreException
        {
            // A delta carries no creation time, so the current time is returned on each call.
            return System.currentTimeMillis();
        }

        public void setAttribute(String attributeName, int value) throws CoreException
        {
        }

        public void setAttribute(String attributeName, Object value) throws CoreException
        {
        }

        public void setAttribute(String attributeName, boolean value) throws CoreException
        {
        }

        public void setAttributes(String[] attributeNames, Object[] values) throws CoreException
        {
        }

        public void setAttributes(Map attributes) throws CoreException
        {
        }

        public Object getAdapter(Class adapter)
        {
            // Adapters come from the marker obtained from the delta, not from the delta itself.
            return markerDelta.getMarker().getAdapter(adapter);
        }

    }
}
