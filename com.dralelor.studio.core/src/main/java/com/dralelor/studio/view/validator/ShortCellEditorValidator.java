/*
 * Checks cell editor text as a 16-bit short and returns null when it is valid or a fixed error
 * message when it is not. Null or empty input passes only when acceptEmptyString is true.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class ShortCellEditorValidator implements ICellEditorValidator {

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a short value!";

    public ShortCellEditorValidator() {
        acceptEmptyString = false;
    }

    public ShortCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }

    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // The short range is -32768 to 32767, so "40000" throws and returns the error. No
                // whitespace is trimmed, so " 7" fails as well.
                Short.parseShort(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }

}
