/*
 * Base property source for a pipelet property's editor. The constructor keeps the element as a
 * CartridgePipeletProperty so subclasses can reach its DPropertyEditor through getDEditor. By
 * default it offers no descriptors.
 */
package com.dralelor.studio.core.pipelet.propertyeditor;

import com.dralelor.beehive.core.rapi.pipeline.DPropertyEditor;
import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.core.pipelet.CartridgePipeletProperty;

import java.util.Collections;
import java.util.List;

public class PropertyEditorPropertySourceAdapter extends BeehivePropertySourceAdapter
{
	
	private CartridgePipeletProperty  pProperty = null;


	public PropertyEditorPropertySourceAdapter( BeehiveElement element )
	{
		super(element);
		// The element must be a CartridgePipeletProperty, or this cast throws ClassCastException.
		this.pProperty  = (CartridgePipeletProperty)element;		
	}
	
	
	/////////////////////
	// Attribute Accessors
	
	
	public CartridgePipeletProperty getPProperty()
	{
		return this.pProperty;
	}
	
	public DPropertyEditor getDEditor()
	{
		// Not cached, so each call reflects the property's current editor.
		return this.pProperty.getDProperty().getPropertyEditor();
	}
	


	
	/////////////////////
	// IPropertySource Implementation
	
	
	public Object getEditableValue() 
	{
		return getDEditor().getEditorClass();
	}

	
	/* (non-Javadoc)
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getPropertyDescriptorList()
	 */
	protected List getPropertyDescriptorList() 
	{
		// Traces the editor class name; the returned list is immutable, so subclasses that add
		// descriptors copy it first.
		BeehivePlugin.trace("PropertyEditorPropertySourceAdapter#getPropertyDescriptorList: " + getEditableValue());
		return Collections.EMPTY_LIST;
	}
	
	

}
