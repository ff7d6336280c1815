package com.dralelor.studio.view.propertysheet;

import org.eclipse.ui.views.properties.PropertySheetEntry;

/**
 * Root entry of the {@link DescribablePropertySheetPage}. Its child entries are of this class too,
 * so the whole entry tree behaves alike.
 */
public class FixedPropertySheetEntry extends PropertySheetEntry
{
	public FixedPropertySheetEntry()
	{
		super();
	}

	@Override
	protected PropertySheetEntry createChildEntry()
	{
		return new FixedPropertySheetEntry();
	}
}
