package com.dralelor.studio.view;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This class holds the details of the columns inside each table used in the views of the
 * Beehive plugin.
 * 
 *
 */
public class TableColumnDescription {

    /**
     * Status constants: only USE_PROPERTY_SOURCE_PROPERTY and USE_PROPERTY_SOURCE_MAIN_PROPERTY are
     * tested by the two use... methods below. NONE or any other value makes both of them return
     * false.
     */
    public static final int EDITING_STATUS_NONE = 0;
    public static final int EDITING_STATUS_USE_PROPERTY_SOURCE_PROPERTY = 2;
    public static final int EDITING_STATUS_USE_PROPERTY_SOURCE_MAIN_PROPERTY = 3;
    
    //
    // Properties 
    //
    
    private String columnProperty = "";
    private String columnLabel = "";
    private int editingStatus = EDITING_STATUS_NONE;
    private ImageDescriptor columnImage = null;
    private boolean resizable = true;
    /**
     * The only constructor assigns every field, so these initial values are always replaced.
     */
    private int width = 100;
    private int weight = 0;
    
    /**
     * Construct an instance with all parameters
     * 
     * @param columnProperty
     * @param columnLabel
     * @param columnImage
     * @param resizable
     * @param width
     * @param weight
     * @param editingStatus
     */    
    public TableColumnDescription(String columnProperty, String columnLabel, ImageDescriptor columnImage, boolean resizable, int width, int weight, int editingStatus) {
        // No argument is checked. A null property, label or image, and any width, weight or
        // status, is stored as given.
        this.columnProperty = columnProperty;
        this.columnLabel = columnLabel;
        this.columnImage = columnImage;
        this.resizable = resizable;
        this.width = width;
        this.weight = weight;
        this.editingStatus = editingStatus;
    }
    
    /**
     * @return the image of the column header
     */
    public ImageDescriptor getColumnImage() {
        return columnImage;
    }

    /**
     * @return the label of the column
     */
    public String getColumnLabel() {
        return columnLabel;
    }

    /**
     * @return true if column can be resized
     */
    public boolean isResizable() {
        return resizable;
    }

    /**
     * @return the weight of the column
     */
    public int getWeight() {
        return weight;
    }

    /**
     * @return the width of the column
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the property of the column
     */
    public String getColumnProperty() {
        return columnProperty;
    }

    /**
     * The column shows the value of a property from the property source of a BeehiveElement object,
     * property name is given by returned value of {@link TableColumnDescription#getColumnProperty()}.
     * @return  true if the column uses a property from the property source, false otherwise
     */
    public boolean usePropertyFromElementPropertySource() {
        // At most one of this method and useMainPropertyFromElementPropertySource returns true for
        // a given status.
        return editingStatus == EDITING_STATUS_USE_PROPERTY_SOURCE_PROPERTY;
    }
    
    /**
     * @return true if the column uses the main property from the element's property source.
     */
    public boolean useMainPropertyFromElementPropertySource() {
        return editingStatus == EDITING_STATUS_USE_PROPERTY_SOURCE_MAIN_PROPERTY;
    }
}
