/*
 * Exposes a pipelet property's editor in a properties view through one "editorClass" entry. It
 * reads the value from the editor that the inherited getDEditor reaches through the wrapped
 * property. The descriptor lists are built once in a static block and shared by every instance,
 * with a read-only variant and a text-editable variant.
 */
package com.dralelor.studio.core.pipelet.propertyeditor;

import com.dralelor.studio.core.common.BeehiveElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class GenericEditorPropertySource extends PropertyEditorPropertySourceAdapter
{
	
	/**
	 * Static, so every instance returns these same list objects from its getters.
	 */
	private static List readOnlyDescriptors = new ArrayList();
	private static List writeEnabledDescriptors = new ArrayList();
	static {
		readOnlyDescriptors.add(new PropertyDescriptor("editorClass", "Editor Class"));
		writeEnabledDescriptors.add(new TextPropertyDescriptor("editorClass", "Editor Class"));
		
	}
	

	public GenericEditorPropertySource( BeehiveElement element )
	{
		super(element);
	}
	
	public List getWriteEnabledPropertyDescriptors()
	{
		return GenericEditorPropertySource.writeEnabledDescriptors;
	}

	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getReadOnlyPropertyDescriptors()
	 */
	public List getReadOnlyPropertyDescriptors()
	{
		return GenericEditorPropertySource.readOnlyDescriptors;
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
		// The key must not be null, since equals is called on it; any key other than "editorClass"
		// yields an empty string.
		if(key.equals("editorClass"))
			return this.getDEditor().getEditorClass();
		else return "";
	}
	
}
