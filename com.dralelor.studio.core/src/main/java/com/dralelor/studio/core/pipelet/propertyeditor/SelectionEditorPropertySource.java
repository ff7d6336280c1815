/*
 * Shows a selection editor's items, editable flag and sorted flag as read-only-looking properties.
 * It builds a SelectionEditor snapshot from the property's DPropertyEditor once, at construction.
 * Values therefore reflect the parameters as they were then, not later edits.
 */
package com.dralelor.studio.core.pipelet.propertyeditor;

import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;

import java.util.ArrayList;
import java.util.List;

public class SelectionEditorPropertySource extends PropertyEditorPropertySourceAdapter
{

	private SelectionEditor sEditor = null;

	public SelectionEditorPropertySource( CartridgePipeletProperty pProperty )
	{
		super(pProperty);
		// The superclass constructor must run first, because getDEditor needs the stored property.
		this.sEditor = new SelectionEditor(this.getDEditor());
	}


	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getPropertyDescriptorList()
	 */
	protected List getPropertyDescriptorList() 
	{
		// The inherited list is immutable, so it is copied before the three entries are added.
		List descriptors = new ArrayList(super.getPropertyDescriptorList());

		descriptors.add(new BeehivePropertyDescriptor("items", "Items", "Properties", null, null, false));
		descriptors.add(new BooleanPropertyDescriptor("editable", "Editable", "Properties", null, null, false));
		descriptors.add(new BooleanPropertyDescriptor("sorted", "Sorted", "Properties", null, null, false));
		
		return descriptors;
	}
	

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getDefaultPropertyDescriptors()
	 */
	public List getDefaultPropertyDescriptors()
	{
		return null;
	}
	

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#doGetPropertyValue(java.lang.Object)
	 */
	public Object doGetPropertyValue( Object key ) 
	{
		// Items are rendered with List.toString, so items a and b give "[a, b]"; with sorting on,
		// they appear in sorted order. Unknown keys give an empty string.
		if(key.equals("editable")) 
			return new Boolean(sEditor.isEditable());
		else if(key.equals("sorted")) 
			return new Boolean(sEditor.isSorted());
		else if(key.equals("items")) 
			return sEditor.getItems().toString();
		else return "";
	}
	

}
