/*
 * Supplies the column layout and per-column values for a table of Controller rows. The columns are
 * name, path and cartridge, in that order. getColumnElement turns each cell into the value the
 * base label provider then renders.
 */
package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.controller.Controller;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

public class ControllerTableLabelProvider extends BeehiveTableLabelProvider {

	protected static final TableColumnDescription COLUMN_DESC_CARTRIDGE = new TableColumnDescription(
			"cartridge", "Cartridge", BeehivePlugin.getImageDescriptor("cartridge.gif"), true,
			50, 20, 0);
	protected static final TableColumnDescription COLUMN_DESC_PATH = new TableColumnDescription(
			"Path", "Path", null, true, 50, 20, 0);
	protected static final TableColumnDescription COLUMN_DESC_NAME = new TableColumnDescription(
			"name", "Name", null, true, 100, 50, 0);

	/**
	 * These indexes match the order of the array returned by getColumnDescriptions, so reorder
	 * both together.
	 */
	public static final int DEFAULT_INDEX_COLUMN_NAME = 0;
	public static final int DEFAULT_INDEX_COLUMN_PATH = 1;
	public static final int DEFAULT_INDEX_COLUMN_CARTRIDGE = 2;

	public ControllerTableLabelProvider(int initialFlags) {
		super(initialFlags);
	}

	@Override
	protected Object getColumnElement(Object element, int columnIdx) {
		// Rows that are not Controllers, and indexes outside 0 to 2, are handled by the
		// superclass.
		if (element instanceof Controller) {
			Controller cont = (Controller) element;
			switch (columnIdx) {
				// The name column returns the Controller itself and leaves its rendering to the
				// base class.
				case DEFAULT_INDEX_COLUMN_NAME:
					return cont;
				case DEFAULT_INDEX_COLUMN_CARTRIDGE:
					return cont.getCartridge();
				case DEFAULT_INDEX_COLUMN_PATH:
					return cont.getRelativePath();
			}
		}
		return super.getColumnElement(element, columnIdx);
	}

	@Override
	public TableColumnDescription[] getColumnDescriptions() {
		return new TableColumnDescription[] { COLUMN_DESC_NAME, COLUMN_DESC_PATH, COLUMN_DESC_CARTRIDGE };
	}

	@Override
	protected boolean ensureSingleLineInText() {
		return true;
	}
}
