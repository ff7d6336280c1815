/*
 * Exposes a web form field's name, required flag, type and rule to the properties view. The
 * descriptors are built once in a static block into two shared lists that differ only in the type
 * entry, and each descriptor request picks one by asking the parent web form whether its pipelet
 * defines a type property. Reads go straight to the field's getters, while each write changes the
 * field and then rewrites the pipelet node's param.N settings through the web form before
 * committing the node.
 */
package com.dralelor.studio.core.pipeline.node.extension;

import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.common.BeehivePropertySourceAdapter;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class WebFormFieldPropertySourceAdapter extends BeehivePropertySourceAdapter
{
	/**
	 * ID for the rule property
	 */
	public static final String PROP_ID_RULE = "rule"; //$NON-NLS-1$
	/**
	 * ID for the type property
	 */
	public static final String PROP_ID_TYPE = "type"; //$NON-NLS-1$
	/**
	 * ID for the required property
	 */
	public static final String PROP_ID_REQUIRED = "required"; //$NON-NLS-1$

	/**
	 * The descriptor list: including the field parameter type
	 */

	static List WEBFORM_FIELD_DESCRIPTORS = new ArrayList();
	/**
	 * The descriptor list: without the field parameter type
	 */
	static List WEBFORM_FIELD_DESCRIPTORS_NO_TYPE = new ArrayList();
	/**
	 * List of available types
	 */
	static Map WEBFORM_FIELD_TYPES = new HashMap();
	
	// initialized the descriptor list
	static
	{
		// Keys are the type values stored on the field and written to param.N.type; the values are
		// the labels the map descriptor offers in its choice.
		WEBFORM_FIELD_TYPES.put(WebFormField.TYPE_SINGLE, "Single Value");
		WEBFORM_FIELD_TYPES.put(WebFormField.TYPE_LIST, "List Value");
		WEBFORM_FIELD_TYPES.put(WebFormField.TYPE_MAP, "Map");
		
	    BooleanPropertyDescriptor reqDesc = new BooleanPropertyDescriptor(
	    		PROP_ID_REQUIRED, 
	    		"Required", 
	    		"Properties",
	    		null,
	    		null, 
	    		false,
	    		"Enter <b>true</b> if this parameter is required.");
	    WEBFORM_FIELD_DESCRIPTORS.add(reqDesc);
	    // Both lists hold the same required descriptor instance.
	    WEBFORM_FIELD_DESCRIPTORS_NO_TYPE.add(reqDesc);

	    MapPropertyDescriptor typeDesc = new MapPropertyDescriptor(
	    		PROP_ID_TYPE, 
	    		"Type", 
	    		"Properties",
	    		null,
	    		null, 
	    		false,
	    		WEBFORM_FIELD_TYPES,
	    		"Choose the <b>type</b> of this parameter. This is either one of: <b>single</b> - a simple string value (default); <b>list</b> - e.g. multiple checkboxes with the same input name or a select input with multiple selection; <b>map</b> - the trailing part of an form input name after the defined parameter name is handled as key and  the submitted form value as value and stored in a key-value map; The default type of a parameter is the type 'single'.");
	    // Only the full list gets the type descriptor, so the type cannot be edited when the
	    // pipelet defines no .type property.
	    WEBFORM_FIELD_DESCRIPTORS.add(typeDesc);

	    BeehivePropertyDescriptor ruleDesc = new BeehivePropertyDescriptor(
	    		PROP_ID_RULE, 
	    		"Rule", 
	    		"Properties",
	    		null,
	    		null, 
	    		false,
	    		"Enter a <b>regular expression</b> that must be matched by the value of this parameter. Examples for regular expressions:<br>^-?\\d+$                    (?# signed number: 12 or -22 )<br>^(\\d+\\.?\\d*|\\.?\\d+)$       (?# decimal: 3.14 or .5 )<br>^[A-Za-z][A-Za-z0-9_]+$    (?# identifier: aSimpleId2_2 )<br>A-Za-z0-9_.]{24,32}$     (?# an UUID )<br>^.{6,}$                    (?# any character but at least 6: su3!d= )<br><br>(?# is a comment and removed before evaluation).");
	    WEBFORM_FIELD_DESCRIPTORS.add(ruleDesc);
		// Resulting order is required, type, rule in the full list and required, rule in the
		// other.
		WEBFORM_FIELD_DESCRIPTORS_NO_TYPE.add(ruleDesc);
	}
	
	/**
	 * Constructor for  WebFormFieldPropertySourceAdapter
	 */
	public WebFormFieldPropertySourceAdapter(BeehiveElement element)
	{
		super(element);
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue()
	{
		// The field's name serves as its editable value.
		return getWebFormField().getIdentifyingName();
	}
	
   /**
    * Getter for the property descriptors, with or without the type descriptor depending on the pipelet definition
    * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getPropertyDescriptorList()
    */
	protected List getPropertyDescriptorList()
	{
		// Decided on every call by scanning the pipelet's config property keys for one ending in
		// .type, so a changed pipelet definition switches lists without caching.
		return getWebFormField().getWebForm().hasTypeProperty() ? WEBFORM_FIELD_DESCRIPTORS : WEBFORM_FIELD_DESCRIPTORS_NO_TYPE;
	}

   /**
    * Convenient getter for the web form field element
    * @return WebFormField
    */
   protected WebFormField getWebFormField()
   {
	   return (WebFormField)getElement();
   }
   
	/**
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#doGetPropertyValue(Object)
	 */
	public Object doGetPropertyValue(Object id) throws CoreException
	{
		// "name" is the id shared with getMainProperty and the main descriptor.
		if("name".equals(id))
		{
			return getWebFormField().getIdentifyingName();
		}
		else if(PROP_ID_REQUIRED.equals(id))
		{
			// Boxed because the boolean descriptor works with Boolean values.
			return new Boolean(getWebFormField().isRequired());
		}
		else if(PROP_ID_TYPE.equals(id))
		{
			// Falls back to single when no type was set, and the rule below falls back to an empty
			// string.
			return getWebFormField().getType();
		}
		else if(PROP_ID_RULE.equals(id))
		{
			return getWebFormField().getRule();
		}
		else
		{
			return super.doGetPropertyValue(id);
		}
	}

	/**
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#doSetPropertyValue(Object, Object)
	 * Rebuild the parent pipelet node, check the exceptions thrown by the pipelet node!
	 */
	public void doSetPropertyValue(Object id, Object value) throws Exception
	{
		// Every call, even for an id matched by no branch, ends by rewriting all param.N entries
		// from the fields and committing the pipelet node.
		if("name".equals(id))
		{
			// The new name is written as param.N.name; on reload, fields are matched to properties
			// by this name.
			getWebFormField().setIdentifyingName(value.toString());
		}
		else if(PROP_ID_REQUIRED.equals(id))
		{
			// The value must be a Boolean, as the boolean descriptor supplies.
			getWebFormField().setRequired(((Boolean)value).booleanValue());
		}
		else if(PROP_ID_TYPE.equals(id))
		{
			// For example, choosing list for the second field writes param.2.type=list, but only
			// when the pipelet defines a type property.
			getWebFormField().setType(value.toString());
		}
		else if(PROP_ID_RULE.equals(id))
		{
			getWebFormField().setRule(value.toString());
		}
		
		// update the pipelet node containing the web form fields
		getWebFormField().getWebForm().updatePipeletNode();
		// commit the pipelet node
		getWebFormField().getWebForm().getPipeletNode().commit();
	}

   /**
    * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getMainPropertySourceDescriptor()
    */
	public IPropertyDescriptor getMainPropertySourceDescriptor()
	{
		// A new descriptor is built on each call; its id "name" links it to the name branches of
		// the getter and setter.
		return new BeehivePropertyDescriptor(
				"name", 
				"Parameter Name", 
				"Properties",
				null,
				null, 
				false,
				"Enter the name of the web form parameter.");
	}
	
	/**
	 * @see com.dralelor.studio.core.common.BeehivePropertySourceAdapter#getMainProperty()
	 */
	public Object getMainProperty()
	{
		return "name";
	}
}
