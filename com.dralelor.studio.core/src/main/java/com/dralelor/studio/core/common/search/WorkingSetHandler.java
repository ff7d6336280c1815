package com.dralelor.studio.core.common.search;

import com.dralelor.studio.cartridge.BeehiveServer;
import com.dralelor.studio.cartridge.Cartridge;
import com.dralelor.studio.cartridge.CartridgeManager;
import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.BeehiveElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IContainmentAdapter;
import org.eclipse.ui.IWorkingSet;

/**
 * Handles project set operations.  
 * 
 */
public class WorkingSetHandler {

    /**
     * Gets the cartridges that are selected by the working set.
     * 
     * @param projectSet
     * @return
     */
    public static BeehiveElement[] getEnclosedCartridges(IWorkingSet projectSet) {

        // A null working set yields an empty array here, whereas select treats a null set as
        // selecting everything.
        if (projectSet != null) {
            // The set drops duplicates, and the order of the returned array is not defined.
            Set result = new HashSet();
            BeehiveElement[] allCartridges = CartridgeManager.getInstance().getCartridges();

            for (int i = 0; i < allCartridges.length; i++) {

                // The cast assumes every entry from the cartridge manager is a Cartridge; any
                // other type throws ClassCastException.
                Cartridge cartridge = (Cartridge) allCartridges[i];
                if (select(projectSet, cartridge)) {
                    result.add(cartridge);
                }
            }

            return (BeehiveElement[]) result.toArray(new BeehiveElement[0]);
        }

        return new BeehiveElement[ 0];
    }

    /**
     * Decides if the element is in the working set.
     * 
     * @param projectSet
     *            the project set to check against
     * @param element
     *            the element to check
     * @return true if the element is selected, false otherwise.
     */
    public static boolean select(IWorkingSet projectSet, Object element) {

        // Non-Beehive objects are adapted; if adaptation gives null, the result is false unless
        // the working set is null.
        BeehiveElement beehiveElement = null;
        if (element instanceof BeehiveElement)
            beehiveElement = (BeehiveElement) element;
        else
            beehiveElement = AdapterTool.getAdaptedBeehiveElement(element);

        
        // This comes after adaptation, so even an element that cannot be adapted is selected when
        // there is no working set.
        if (projectSet == null) {
            // no working set -> everything is selected
            return true;
        }

        if (beehiveElement != null) {
            // The server singleton counts as being in every working set.
            if (beehiveElement == BeehiveServer.getInstance())
                return true;

            IAdaptable[] resources = projectSet.getElements();

            for (int i = 0; i < resources.length; i++) {
                IAdaptable currentAdaptable = resources[ i];
                // A containment adapter on the working-set entry takes precedence; the resource
                // checks below run only without one.
                IContainmentAdapter adapter = currentAdaptable.getAdapter(IContainmentAdapter.class);

                if (adapter != null) {
                    // use the containment adapter to determine inclusion of the element
                    if (adapter.contains(currentAdaptable, beehiveElement, IContainmentAdapter.CHECK_IF_ANCESTOR | IContainmentAdapter.CHECK_IF_DESCENDANT)) { return true; }
                } else {

                	// Entries that are themselves BeehiveElements and have no containment adapter
                	// never match.
                	if(!(currentAdaptable instanceof BeehiveElement)) {
	                    IResource resource = resources[ i].getAdapter(IResource.class);
	                    if (resource != null) {
	                    	// check if the element is in project that is part of the working set
	                        IProject project = beehiveElement.getProject();
	                        // Only a resource in the element's own project is considered. The
	                        // element matches if it encloses the resource. Without
	                        // resource-bearing children, it matches when it has no associated
	                        // resources of its own. Otherwise it matches when any such child
	                        // encloses the resource.
	                        if(project != null && project.equals(resource.getProject())) {
		                    	// check if the element's associated resource is part of the resource 
		                        if(isEclosedResource(resource, beehiveElement))
		                        	return true;
		                        else if(getAllChildrenWithConnectedResource(beehiveElement).length == 0) {
		                        	// no children - check for element's attached resources	                        	
		                        	if(beehiveElement.getAssociatedResources().length == 0)
		                        		// no associated resources  - element is on root level - select it
		                        		return true; 
		                        	else if(hasEnclosedResource(getAllChildrenWithConnectedResource(beehiveElement), resource))
		                        			return true;
	                        	} else {
		                        	// has children with resources - select if any of them is enclosed
		                        	if(hasEnclosedResource(getAllChildrenWithConnectedResource(beehiveElement), resource))
		                        		return true;
		                        }		            	
	                        }	            	
	                    }
                	}
                }
            }
        }

        return false;
    }

    /**
     * Gets all children that are connected to a resource.
     * @param beehiveElement the element to check
     * @return
     */
    protected static BeehiveElement[] getAllChildrenWithConnectedResource(BeehiveElement beehiveElement) {
    	// Keeps only children with at least one associated resource; the rest cannot be matched
    	// against a resource.
    	List result = new ArrayList();
    	
    	BeehiveElement[] allChildren = beehiveElement.getChildrenElements();
    	for (int j = 0; j < allChildren.length; j++) {
			if(allChildren[j].getAssociatedResources().length > 0)
				result.add(allChildren[j]);
		}
    	
    	return (BeehiveElement[]) result.toArray(new BeehiveElement[0]);
    }
    
    /**
     * Determines if any of the specified elements includes a resource.
     * @param beehiveChildren the elements to search through
     * @param resource the resource to match for
     * @return
     */
    protected static boolean hasEnclosedResource(BeehiveElement[] beehiveChildren, IResource resource) {
    	for (int j = 0; j < beehiveChildren.length; j++) {
			if(isEclosedResource(resource, beehiveChildren[j]))
				return true;
		}
    	
    	return false;
    }
    
    /**
     * Determines if a specified Beehive element 'contains' a physical resource.
     * @param resource the resource to match for
     * @param beehiveElement the element to match against
     * @return
     */
    protected static boolean isEclosedResource(IResource resource, BeehiveElement beehiveElement) {
    	
    	// The element's own containment adapter decides alone when present; the resource fallback
    	// is then skipped.
    	IContainmentAdapter adapter = (IContainmentAdapter) beehiveElement.getAdapter(IContainmentAdapter.class);		                    
        if(adapter != null) {
        	// use the containment adapter to determine inclusion of the element
            if(adapter.contains(beehiveElement, resource, IContainmentAdapter.CHECK_IF_ANCESTOR | IContainmentAdapter.CHECK_IF_DESCENDANT))
            	return true;
        } else {
        	IResource[] ourResources = beehiveElement.getAssociatedResources();
        	
        	// An element with no associated resources never encloses a resource here.
        	if (ourResources.length > 0) {
            	for (int i = 0; i < ourResources.length; i++) {
            		// An exact match with one of the associated resources.
            		if(resource.equals(ourResources[i]))
            			return true;
				}
            	
            	// for containers, check if we have an
            	// element that maps to any of 
            	// the container's children
            	if(resource instanceof IContainer) {
                	for (int i = 0; i < ourResources.length; i++) {
                		// A container encloses the element when its path is a prefix of an
                		// associated resource path. For example, /p/cartridge is a prefix of
                		// /p/cartridge/templates/a.isml, and a path is also a prefix of itself.
                		if(resource.getFullPath().isPrefixOf(ourResources[i].getFullPath()))
                			return true;
    				}
            	}           	
        	}
        }
        
        return false;
    }
}
