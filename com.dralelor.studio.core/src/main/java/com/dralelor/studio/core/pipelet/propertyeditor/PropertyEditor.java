/*
 * Wraps a pipelet property and shows its property editor's parameters as properties, but only when
 * the editor class is "SelectionEditor". It reads the parameters live from the wrapped property's
 * editor on each call rather than caching them. Descriptors, values and the toString label all
 * check the same condition first. The order of checks is: a property editor exists, it has a
 * DPropertyEditor, and its class is "SelectionEditor". When any check fails, there are no
 * descriptors and value lookups fall back to the superclass.
 */
package com.dralelor.studio.core.pipelet.propertyeditor;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditor;
import com.dralelor.studio.core.pipelet.CartridgePipeletPropertyEditorParameter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class PropertyEditor extends BeehivePropertySourceAdapter
{

	public PropertyEditor( CartridgePipeletProperty pProperty )
	{
		super( pProperty );
	}
	
	/**
	 * Reads through the wrapped element on every call, so it reflects later changes to the
	 * property; getElement must hold a CartridgePipeletProperty.
	 */
	public CartridgePipeletPropertyEditor getPropertyEditor() {
		return ((CartridgePipeletProperty)this.getElement()).getPropertyEditor();
	}


	public Object doGetPropertyValue( Object key ) throws CoreException {
		if (this.getPropertyEditor() != null) {
			DPropertyEditor propertyEditor = this.getPropertyEditor().getDPropertyEditor();
			if (propertyEditor != null && "SelectionEditor".equals(propertyEditor.getEditorClass())) {
				// A flag is true only if at least one parameter with that key exists and the first
				// one's value is exactly "true", case-sensitively; "TRUE" or a missing parameter
				// gives false.
				if ("sorted".equals(key) || "editable".equals(key)) {
					return new Boolean(!this.getPropertyEditor().getParametersByKey((String) key).isEmpty() 
						&& ((CartridgePipeletPropertyEditorParameter)this.getPropertyEditor().getParametersByKey((String) key).iterator().next()).getValue().equals("true"));
				}
				else if ("items".equals(key)) {
					String propertyValue = "";
					// Joins all "item" parameter values with ", " in parameter order, adding the
					// separator only when another item follows; items "a", "b", "c" give "a, b,
					// c", and no items give "".
					for (Iterator iterator = this.getPropertyEditor().getParametersByKey("item").iterator(); iterator.hasNext();) {
						CartridgePipeletPropertyEditorParameter parameter = (CartridgePipeletPropertyEditorParameter) iterator.next();
						propertyValue += parameter.getValue();
						if (iterator.hasNext()) {
							propertyValue += ", ";
						}
					}
					return propertyValue;
				}
			}
		}
		// Reached for every key other than the three above, and for all keys when the editor is
		// absent or is not a selection editor.
		return super.doGetPropertyValue(key);
	}
		

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getPropertyDescriptorList()
	 */
	protected List getPropertyDescriptorList() 
	{
		List descriptors = new ArrayList();
		if (this.getPropertyEditor() != null) {
			DPropertyEditor propertyEditor = this.getPropertyEditor().getDPropertyEditor();
			
			if (propertyEditor != null && "SelectionEditor".equals(propertyEditor.getEditorClass())) {
				descriptors.add(new BeehivePropertyDescriptor("items", "Items", "Properties", null, null, true));
				descriptors.add(new BooleanPropertyDescriptor("sorted", "Sorted", "Properties", null, null, true));
				descriptors.add(new BooleanPropertyDescriptor("editable", "Editable", "Properties", null, null, true));
			}
		}
	
		return descriptors;
	}
	
	 /**
	  * Returns "[None]" when there is no property editor, "Selection Of: " followed by the items
	  * value for a selection editor, and an empty string otherwise.
	  */
	 public String toString() {
		if (this.getPropertyEditor() != null) {
			DPropertyEditor propertyEditor = this.getPropertyEditor().getDPropertyEditor();
			if (propertyEditor != null && "SelectionEditor".equals(propertyEditor.getEditorClass())) {
				return "Selection Of: " + (String)this.getPropertyValue("items");
			}
		}
		else {
			return "[None]";
		}
		return "";
	}
	

	/**
	 * The source object itself serves as the editable value.
	 */
	public Object getEditableValue() 
	{
		return this;
	}
	
	

}
