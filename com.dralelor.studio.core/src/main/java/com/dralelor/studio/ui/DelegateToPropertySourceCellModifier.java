package com.dralelor.studio.ui;

import com.dralelor.studio.core.common.AdapterTool;
import com.dralelor.studio.core.common.IPropertySourceExtension;

import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Item;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Cell modifier that reads and writes a cell through the row element's property source. A column
 * property equal to the default property stands for the element's main property; any other column
 * property is the property id itself. Only the given column properties can be edited.
 */
public class DelegateToPropertySourceCellModifier implements ICellModifier
{
	private final List columnProperties;
	private final String defaultProperty;

	public DelegateToPropertySourceCellModifier(List columnProperties, String defaultProperty)
	{
		this.columnProperties = columnProperties;
		this.defaultProperty = defaultProperty;
	}

	public boolean canModify(Object element, String property)
	{
		if (columnProperties != null && !columnProperties.contains(property))
			return false;
		return getPropertyId(getPropertySource(element), property) != null;
	}

	public Object getValue(Object element, String property)
	{
		IPropertySource propertySource = getPropertySource(element);
		Object id = getPropertyId(propertySource, property);
		return id != null ? propertySource.getPropertyValue(id) : null;
	}

	public void modify(Object element, String property, Object value)
	{
		// The viewer passes the item of the edited row, not the row element.
		if (element instanceof Item)
			element = ((Item)element).getData();
		IPropertySource propertySource = getPropertySource(element);
		Object id = getPropertyId(propertySource, property);
		if (id != null && value != null)
			propertySource.setPropertyValue(id, value);
	}

	private IPropertySource getPropertySource(Object element)
	{
		return element != null ? AdapterTool.getPropertySourceAdapter(element) : null;
	}

	/**
	 * The id of the property the column edits: the main property for the default property, else
	 * the column property. Null when the element has no property source or no main property.
	 */
	private Object getPropertyId(IPropertySource propertySource, String property)
	{
		if (propertySource == null)
			return null;
		if (property == null || property.equals(defaultProperty))
		{
			if (propertySource instanceof IPropertySourceExtension)
				return ((IPropertySourceExtension)propertySource).getMainProperty();
			return null;
		}
		return property;
	}
}
