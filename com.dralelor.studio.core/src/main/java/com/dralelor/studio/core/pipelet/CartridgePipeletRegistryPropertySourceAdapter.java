/*
 * Supplies the property-sheet entries for a pipelet registry element. It adds no regular
 * properties and only extends the debugging list, with a pipelet location and the registry's XML
 * source. Both values are computed fresh on each request.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class CartridgePipeletRegistryPropertySourceAdapter extends BeehivePropertySourceAdapter {
    /**
     * Filled once in the static block and shared by all instances.
     */
    private static List debugDescriptors = new ArrayList();
    
    static {
        debugDescriptors.add(
        		new BeehivePropertyDescriptor("pipeletLocation", "Pipelet Location", "Status",
    				null, EXPERT_FILTER, true));
    }

    protected List getPropertyDescriptorList() {
        return null;
    }

    protected List getDebuggingPropertyDescriptors()
    {
        List debugDescriptors = super.getDebuggingPropertyDescriptors();
        
        // Adding to a copy leaves the list returned by the superclass unchanged.
        List newDebugDescriptors = new ArrayList(debugDescriptors);
        
        newDebugDescriptors.addAll(CartridgePipeletRegistryPropertySourceAdapter.debugDescriptors);
        newDebugDescriptors.add(new PropertyDescriptor("xmlSource","XML Source"));

        return newDebugDescriptors;
    }

    public CartridgePipeletRegistryPropertySourceAdapter(BeehiveElement beehiveElement)
    {
        super(beehiveElement);
    }
    
    public Object doGetPropertyValue(Object id) throws CoreException {
        // return the folder the pipelets are located in
    	if("pipeletLocation".equals(id)) {
    	    // With a workspace project the location is the Java source directory; otherwise it is
    	    // the library directory.
    	    if(getElement().getBeehiveProject() != null) {
    	        return getElement().getCartridge().getDescriptor().getJavaSourceDirectory().toString();
    	    } else {
    	        return getElement().getCartridge().getDescriptor().getLibDirectory().toString();
    	    }
    	}
    	
    	else if("xmlSource".equals(id))
        {
           // Builds a new source on each read, so this can be null, for example when the cartridge
           // descriptor does not exist.
           return ((CartridgePipeletRegistry)getElement()).createXMLSource();
        }

        return super.doGetPropertyValue(id);
    }

}
