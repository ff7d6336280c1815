/*
 * Checks cell editor text as a Java float and returns null when it is valid or a fixed error
 * message when it is not. Null or empty input passes only when acceptEmptyString is true.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class FloatCellEditorValidator implements ICellEditorValidator {

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a float value!";

    public FloatCellEditorValidator() {
        acceptEmptyString = false;
    }
    
    public FloatCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // Out-of-range text such as "1e50" parses to infinity instead of throwing, so it
                // is accepted. Surrounding whitespace is trimmed before parsing.
                Float.parseFloat(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }

}
