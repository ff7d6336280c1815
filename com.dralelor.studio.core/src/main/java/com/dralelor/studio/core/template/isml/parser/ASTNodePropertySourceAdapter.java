/*
 * Shows a syntax-tree node's debugging details in a property sheet. The descriptor ids listed here
 * are what getPropertyValue receives; it passes them as strings to the inherited getBeanProperty,
 * logs any exception from that lookup and then shows the value as null.
 */
package com.dralelor.studio.core.template.isml.parser;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.AbstractPropertySourceAdapter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Property source adapter which provides debugging information about a SimpleNode
 */
public class ASTNodePropertySourceAdapter extends AbstractPropertySourceAdapter {

    public ASTNodePropertySourceAdapter(SimpleNode node) {
        super(node);
    }
    
    /**
     * Supplies no ordinary descriptor list; the properties are defined only by the debugging list
     * below.
     */
    protected List getPropertyDescriptorList() {
        return null;
    }
    
    protected List<PropertyDescriptor> getDebuggingPropertyDescriptors() {
    	// A new list is built on each call; each descriptor's first argument is its id, the second
    	// its display name.
    	List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
    	list.add(new PropertyDescriptor("Offset", "Offset"));
    	list.add(new PropertyDescriptor("Length", "Length"));
    	list.add(new PropertyDescriptor("Error", "Parser Exception"));
    	list.add(new PropertyDescriptor("Problem", "Problem"));
    	list.add(new PropertyDescriptor("Text", "Text"));
    	list.add(new PropertyDescriptor("FirstToken", "Start Token"));
    	list.add(new PropertyDescriptor("LastToken", "End Token"));
    	list.add(new PropertyDescriptor("Id", "ID"));
    	list.add(new PropertyDescriptor("Info", "Info"));
    	list.add(new PropertyDescriptor("Name", "Name"));
    	list.add(new PropertyDescriptor("Class", "Class"));
    	list.add(new PropertyDescriptor("Value", "Value"));
    	list.add(new PropertyDescriptor("ParamName", "Parameter Name"));
    	
    	return list;
    }

    /**
     * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
     */
    public Object getPropertyValue(Object id) {
    	try {
			// String.valueOf turns a null id into the text null instead of throwing.
			return getBeanProperty(String.valueOf(id));
		} catch (Exception e) {
			BeehivePlugin.getLogger().log(e);
		}
		return null;
    }
    
	protected SimpleNode getASTNode() {
		// Assumes the adapter's input is a SimpleNode; any other input fails with a
		// ClassCastException.
		return (SimpleNode) getInput();
	}

}
