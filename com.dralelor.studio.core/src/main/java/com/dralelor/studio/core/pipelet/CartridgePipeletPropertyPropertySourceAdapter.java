/*
 * Exposes one pipelet property (a CartridgePipeletProperty) to the property sheet.
 * getPropertyDescriptorList picks which rows to show from the property's status bits.
 * doGetPropertyValue reads each row's value from the wrapped element. doSetPropertyValue writes an
 * edited value back and commits the describable element so the change is kept. The static maps
 * supply the choices offered for the group and, for configuration properties, the class, and ids
 * not matched here are passed on to the superclass in both directions.
 */
package com.dralelor.studio.core.pipelet;

import com.dralelor.studio.core.common.BeehiveDescribablePropertySourceAdapter;
import com.dralelor.studio.core.common.BeehiveElement;
import com.dralelor.studio.core.dictionary.ScriptApiTypeNameMapping;
import com.dralelor.studio.core.pipelet.propertyeditor.PropertyEditor;
import com.dralelor.studio.view.propertydescriptor.BeehivePropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.BooleanPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.JavaClassPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.MapPropertyDescriptor;
import com.dralelor.studio.view.propertydescriptor.PipeletConfigPropertyEditorPropertyDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;

/**
 * Property source adapter for 
 * pipelet properties
 */
public class CartridgePipeletPropertyPropertySourceAdapter extends BeehiveDescribablePropertySourceAdapter
{
	public CartridgePipeletPropertyPropertySourceAdapter(BeehiveElement element)
	{
		super(element);
	}

	/**
	 * Provides the PropertyDescriptor for the CartridgePipeletProperties object
	 */
	protected List getPropertyDescriptorList()
	{
		// The superclass rows are copied into a new list, so the rows appended below never change
		// the list the superclass returned.
		List list = new ArrayList(super.getPropertyDescriptorList());

		// The name row uses the literal id "name", which the getter, the setter, getMainProperty
		// and getEqualityTestPropertyIds all match as a plain string rather than through a
		// constant.
		list.add(new BeehivePropertyDescriptor("name",
				"Name", "Properties", null, null, false));

		// Status is a bit set read once, and each test below masks a single flag, so one property
		// can get several rows; e.g. a status with both FLAG_TYPE_IN and FLAG_TYPE_OUT set yields
		// both availability rows.
		int propertyStatus = getPipeletProperty().getPropertyStatus();

		// With FLAG_TYPE_CONFIG set, the class is limited to CONFIG_PROPERTY_CLASSES and an editor
		// entry is added. Otherwise any Java class, the array flag and a group are offered.
		if ((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_CONFIG) != 0)
		{
			list.add(new MapPropertyDescriptor(PROP_ID_CLASS, "Class",
					"Properties", null, null, false, CONFIG_PROPERTY_CLASSES));

			list.add(new PipeletConfigPropertyEditorPropertyDescriptor(PROP_ID_PROPERTY_EDITOR,
				"Editor", "Properties", null, null, false));
		}
		else
		{
			// The chooser searches the property's own Java project, and CONSIDER_ALL_TYPES does
			// not narrow it to classes only.
			list.add(new JavaClassPropertyDescriptor(PROP_ID_CLASS, "Class",
					"Properties", null, null, false, getPipeletProperty()
							.getJavaProject(), IJavaElementSearchConstants.CONSIDER_ALL_TYPES));
			
			// Array Type is an expert row whose value is derived from a trailing "[]" on the class
			// name rather than stored on its own.
			list.add(new BooleanPropertyDescriptor(PROP_ID_IS_ARRAY, "Array Type",
					"Properties", null, EXPERT_FILTER, false));

			// FLAG_TYPE_DICTIONARY selects the dictionary group names, otherwise the session ones.
			if ((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_DICTIONARY) != 0)
				list.add(new MapPropertyDescriptor(PROP_ID_GROUP, "Group",
					"Properties", null, null, false, DICT_GROUP_VALUES));
			else
				list.add(new MapPropertyDescriptor(PROP_ID_GROUP, "Group",
					"Properties", null, null, false, SESSION_GROUP_VALUES));
		}

		// The two availability flags appear only when FLAG_TYPE_IN and FLAG_TYPE_OUT respectively
		// are set.
		if ((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_IN) != 0)
			list.add(new BooleanPropertyDescriptor(PROP_ID_INPUT, "Optional",
					"Availability", null, null, false));

		if ((propertyStatus & CartridgePipeletProperty.FLAG_TYPE_OUT) != 0)
			list.add(new BooleanPropertyDescriptor(PROP_ID_OUTPUT,
					"Output Optional", "Availability", null, null, false));

		return list;
	}

	public Object doGetPropertyValue(Object propertyId) throws CoreException
	{
		// Ids are compared in order and the first match returns; propertyId must not be null,
		// since it is the receiver of each equals call.
		if (propertyId.equals("name"))
		{
			return getPipeletProperty().getKey();
		}
		if (propertyId.equals(PROP_ID_CLASS))
		{
			String propertyClass = getPipeletProperty().getPropertyClass();

			// The stored class name is passed through ScriptApiTypeNameMapping, so the row shows
			// the alias it returns rather than the raw stored string.
			return ScriptApiTypeNameMapping.getInstance().getTypeNameAlias(propertyClass);
		}
		if (propertyId.equals(PROP_ID_INPUT))
		{
			// The "Optional" flag is shown as the inverse of FLAG_REQUIRED. When set, the inverted
			// value is passed on to setInputRequired.
			return new Boolean(!getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_REQUIRED));
		}
		if (propertyId.equals(PROP_ID_OUTPUT))
		{
			// "Output Optional" is shown as the inverse of FLAG_GUARANTEED. When set, the value is
			// inverted again before setOutputGuaranteed.
			return new Boolean(!getPipeletProperty().hasPropertyStatus(CartridgePipeletProperty.FLAG_GUARANTEED));
		}
		if (propertyId.equals(PROP_ID_GROUP))
		{
			return getPipeletProperty().getPropertyGroup();
		}
		if (propertyId.equals(PROP_ID_IS_ARRAY))
		{
			// The class is read from the DProperty, and a null class counts as not an array; e.g.
			// "java.lang.String[]" gives true and "java.lang.String" gives false.
			return new Boolean(getPipeletProperty().getDProperty().getPropertyClass() != null && getPipeletProperty().getDProperty().getPropertyClass().endsWith("[]"));
		}
		if (propertyId.equals(PROP_ID_PROPERTY_EDITOR))
		{
			// A new PropertyEditor wrapping this property is built on every read.
			return new PropertyEditor(getPipeletProperty());
		}

		return super.doGetPropertyValue(propertyId);
	}

	public void doSetPropertyValue(Object propertyId, Object value) throws Exception
	{
		// These checks form no else-if chain: each is tested on every call, and
		// super.doSetPropertyValue runs at the end even after a branch has handled the id.
		if (propertyId.equals(PROP_ID_CLASS))
		{
			// value must be a String; it is stored and committed without comparing it to the
			// current class.
			getPipeletProperty().setPropertyClass((String)value);
			getDescribableElement().commit();
		}

		if (propertyId.equals(PROP_ID_PROPERTY_EDITOR))
		{
			// The editor row stores no value here; setting it only commits the describable
			// element.
			getDescribableElement().commit();
		}

		if (propertyId.equals(PROP_ID_IS_ARRAY))
		{
			String propertyClass = getPipeletProperty().getDProperty().getPropertyClass();

			// With no class set, the array flag cannot be applied and the call changes nothing.
			if (propertyClass != null)
			{
				// value must be a non-null Boolean, because it is unboxed here.
				if ((Boolean)value)
				{
					if (!propertyClass.endsWith("[]"))
					{
						// "[]" is added only when it is missing, so setting true twice still
						// leaves "java.lang.String[]".
						getPipeletProperty().setPropertyClass(propertyClass + "[]");
						getDescribableElement().commit();
					}
				}
				else
				{
					if (propertyClass.endsWith("[]"))
					{
						// Only the last "[]" is removed: "int[][]" becomes "int[]", and
						// "java.lang.String[]" becomes "java.lang.String".
						getPipeletProperty().setPropertyClass(propertyClass.substring(0, propertyClass.lastIndexOf("[]")));
						getDescribableElement().commit();
					}
				}
			}
		}

		if (propertyId.equals("name"))
		{
			// The key is stored and committed as given, without comparing it to the current key.
			getPipeletProperty().setPropertyKey((String)value);
			getDescribableElement().commit();
		}
		if (propertyId.equals(PROP_ID_GROUP))
		{
			// String.valueOf turns a null value into the text "null" rather than failing, and the
			// commit runs only when setPropertyGroup returns true.
			if (getPipeletProperty().setPropertyGroup(String.valueOf(value)))
				getDescribableElement().commit();
		}
		if (propertyId.equals(PROP_ID_INPUT))
		{
			// Both availability setters commit only when they return true, so a false result from
			// either skips the commit.
			if (getPipeletProperty().setInputRequired(!((Boolean)value).booleanValue()))
				getDescribableElement().commit();
		}
		if (propertyId.equals(PROP_ID_OUTPUT))
		{
			if (getPipeletProperty().setOutputGuaranteed(!((Boolean)value)
					.booleanValue()))
				getDescribableElement().commit();
		}

		super.doSetPropertyValue(propertyId, value);
	}

	public Object getMainProperty()
	{
		// The main property is the literal "name" id, matching the key row added in
		// getPropertyDescriptorList.
		return "name";
	}

	public List getEqualityTestPropertyIds()
	{
		List list = new ArrayList(super.getEqualityTestPropertyIds());

		// Equality tests also compare the key, in addition to whatever ids the superclass lists.
		list.add("name");

		return list;
	}

	public List getSecondarySimilarPropertyDescriptors()
	{
		List list = new ArrayList(super.getSecondarySimilarPropertyDescriptors());

		// Both descriptors are looked up by id among this adapter's rows, and the group row exists
		// only when FLAG_TYPE_CONFIG is clear.
		list.add(getPropertyDescriptorByID(CartridgePipeletPropertyPropertySourceAdapter.PROP_ID_CLASS));
		list.add(getPropertyDescriptorByID(CartridgePipeletPropertyPropertySourceAdapter.PROP_ID_GROUP));

		return list;
	}

	public CartridgePipeletProperty getPipeletProperty()
	{
		// The adapted element must be a CartridgePipeletProperty, or this cast throws
		// ClassCastException.
		return (CartridgePipeletProperty) getElement();
	}

	public static final String PROP_ID_CLASS = "propertyClass";

	public static final String PROP_ID_PROPERTY_EDITOR = "propertyEditor";

	public static final String PROP_ID_IS_ARRAY = "isArray";

	public static final String PROP_ID_OUTPUT = "output";

	public static final String PROP_ID_INPUT = "input";

	public static final String PROP_ID_GROUP = "group";

	/**
	 * Maps dictionary group keys to their labels; these are offered when FLAG_TYPE_DICTIONARY is
	 * set.
	 */
	public static Map DICT_GROUP_VALUES = new HashMap();
	static
	{
		DICT_GROUP_VALUES.put("dictionary-in", "Dictionary IN");
		DICT_GROUP_VALUES.put("dictionary-out", "Dictionary OUT");
		DICT_GROUP_VALUES.put("dictionary-inout", "Dictionary IN/OUT");
	}

	/**
	 * Maps session group keys to their labels; these are offered for non-config properties without
	 * FLAG_TYPE_DICTIONARY.
	 */
	public static Map SESSION_GROUP_VALUES = new HashMap();
	static
	{
		SESSION_GROUP_VALUES.put("session-in", "Session IN");
		SESSION_GROUP_VALUES.put("session-out", "Session OUT");
		SESSION_GROUP_VALUES.put("session-inout", "Session IN/OUT");
	}

	/**
	 * Holds "config" plus both group maps, seven keys in all. Static initializers run in textual
	 * order, so both maps above are already filled when putAll reads them.
	 */
	public static Map GROUP_VALUES = new HashMap();
	static
	{
		GROUP_VALUES.put("config", "Configuration");
		GROUP_VALUES.putAll(DICT_GROUP_VALUES);
		GROUP_VALUES.putAll(SESSION_GROUP_VALUES);
	}

	/**
	 * Maps the fully qualified names of the ten classes a configuration property may use to the
	 * short labels shown in its Class chooser.
	 */
	public static Map CONFIG_PROPERTY_CLASSES = new HashMap();
	static
	{
		CONFIG_PROPERTY_CLASSES.put("java.lang.String", "String");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Character", "Character");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Integer", "Integer");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Long", "Long");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Boolean", "Boolean");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Double", "Double");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Float", "Float");
		CONFIG_PROPERTY_CLASSES.put("java.lang.Short", "Short");
		CONFIG_PROPERTY_CLASSES.put("java.math.BigDecimal", "BigDecimal");
		CONFIG_PROPERTY_CLASSES.put("java.math.BigInteger", "BigInteger");
	}

}
