package com.dralelor.studio.view.propertydescriptor;

/**
 * BeehivePropertyDescriptor stays read-only regardless when constructed notEditable.
 */
public interface IReadonlySwitchable {

    /**
     * Call this method to switch between UI elements being readonly or "editable"
     */
    public void setReadOnly(boolean readOnly);

}
