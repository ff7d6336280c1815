package com.dralelor.studio.view;

import com.dralelor.studio.BeehivePlugin;
import com.dralelor.studio.core.common.ILocalizedStringConstants;
import com.dralelor.studio.core.template.CartridgeTemplate;
import com.dralelor.studio.ui.viewsupport.BeehiveTableLabelProvider;

/**
 * Label Provider for the templates table
 * 
 */
public class TemplateTableLabelProvider extends BeehiveTableLabelProvider implements
        ILocalizedStringConstants {

    /**
     * Widths and weights are name 100/50, path 50/20 and cartridge 50/20, so the weights total 90.
     * Only the cartridge column reads its value from the property source.
     */
    protected static final TableColumnDescription COLUMN_DESC_CARTRIDGE = new TableColumnDescription(
            "cartridge", "Cartridge", BeehivePlugin.getImageDescriptor("cartridge.gif"), true, 50,
            20, TableColumnDescription.EDITING_STATUS_USE_PROPERTY_SOURCE_PROPERTY);
    protected static final TableColumnDescription COLUMN_DESC_PATH = new TableColumnDescription(
            "Path", "Path", null, true, 50, 20, TableColumnDescription.EDITING_STATUS_NONE);
    protected static final TableColumnDescription COLUMN_DESC_NAME = new TableColumnDescription(
            "name", "Name", null, true, 100, 50, TableColumnDescription.EDITING_STATUS_NONE);

    /**
     * These indexes must match the order returned by getColumnDescriptions: name, path, cartridge.
     */
    public static final int DEFAULT_INDEX_COLUMN_NAME = 0;
    public static final int DEFAULT_INDEX_COLUMN_PATH = 1;
    public static final int DEFAULT_INDEX_COLUMN_CARTRIDGE = 2;

    public TemplateTableLabelProvider(int defaultImageSize) {
        super(defaultImageSize);
    }

    /**
     * Based on the index to the column, this method returns an object to represent the given template
     * in that column.
     * 
     * @param element
     * @param index
     *            the column index.
     * @return the object to render in that column.
     */
    protected Object getColumnElement(Object element, int index) {
        // Every row must be a CartridgeTemplate; any other element throws ClassCastException.
        CartridgeTemplate template = (CartridgeTemplate) element;
        switch (index) {
        case DEFAULT_INDEX_COLUMN_NAME:
            return template;
        case DEFAULT_INDEX_COLUMN_PATH:
	        return template.getPath();
        case DEFAULT_INDEX_COLUMN_CARTRIDGE:
            return template.getCartridge();
        default:
            // Indexes beyond the three known columns are left to the superclass.
            return super.getColumnElement(element, index);
        }
    }

    /**
     * @return an array of TableColumnDescription objects that describe the columns.
     */
    public TableColumnDescription[] getColumnDescriptions() {
        return new TableColumnDescription[] { COLUMN_DESC_NAME, COLUMN_DESC_PATH,
                COLUMN_DESC_CARTRIDGE };
    }

    protected boolean ensureSingleLineInText() {
        return true;
    }
}
