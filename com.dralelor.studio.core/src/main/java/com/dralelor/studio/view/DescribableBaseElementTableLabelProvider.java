/*
 * Maps each describable element row onto four columns. These are the element itself for the name,
 * its cartridge, and its localized "Group" and "Description" properties. getColumnDescriptions
 * gives the headers in the same order as the index constants, and column indexes beyond 3 go to
 * the base provider.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.BeehiveDescribableBaseElement;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

/**
 * 
 * Table label provider for displaying describable base elements.
 * 
 */
public class DescribableBaseElementTableLabelProvider extends BeehiveTableLabelProvider implements
		ILocalizedStringConstants {

	protected static final TableColumnDescription COLUMN_DESC_DESCRIPTION = new TableColumnDescription(
			"Description", "Description", null, true, 100, 30,
			2);
	protected static final TableColumnDescription COLUMN_DESC_CARTRIDGE = new TableColumnDescription(
			"cartridge", "Cartridge", BeehivePlugin
					.getImageDescriptor("cartridge.gif"), true, 50, 20, 2);
	protected static final TableColumnDescription COLUMN_DESC_GROUP = new TableColumnDescription(
			"Group", "Group", null, true, 50, 20, 2);
	protected static final TableColumnDescription COLUMN_DESC_NAME = new TableColumnDescription(
			"name", "Name", null, true, 100, 50, 0);

	/**
	 * Indexes 0 to 3 follow the order of the array returned by getColumnDescriptions; reorder both
	 * together.
	 */
	public static final int DEFAULT_INDEX_COLUMN_NAME = 0;
	public static final int DEFAULT_INDEX_COLUMN_GROUP = 1;
	public static final int DEFAULT_INDEX_COLUMN_CARTRIDGE = 2;
	public static final int DEFAULT_INDEX_COLUMN_DESCRIPTION = 3;

	public DescribableBaseElementTableLabelProvider(int initialFlags) {
		super(initialFlags);
	}

	@Override
	protected Object getColumnElement(Object element, int columnIdx) {
		// There is no type check here, so every row must be a BeehiveDescribableBaseElement or the
		// cast throws ClassCastException.
		BeehiveDescribableBaseElement res = (BeehiveDescribableBaseElement) element;
		switch (columnIdx) {
			case DEFAULT_INDEX_COLUMN_NAME:
				// Returns the element itself and leaves its rendering to the base class.
				return res;
			case DEFAULT_INDEX_COLUMN_CARTRIDGE:
				return res.getCartridge();
			case DEFAULT_INDEX_COLUMN_DESCRIPTION:
				// The property keys "Description" and "Group" are the same strings as the ids of
				// their column descriptions.
				return res.getLocalizableProperty("Description");
			case DEFAULT_INDEX_COLUMN_GROUP:
				return res.getLocalizableProperty("Group");
		}
		// Only indexes outside 0 to 3 reach the superclass.
		return super.getColumnElement(element, columnIdx);
	}

	public TableColumnDescription[] getColumnDescriptions() {
		return new TableColumnDescription[] { COLUMN_DESC_NAME, COLUMN_DESC_GROUP, COLUMN_DESC_CARTRIDGE, COLUMN_DESC_DESCRIPTION };
	}

	@Override
	protected boolean ensureSingleLineInText() {
		return true;
	}

}
