/*
 * Checks cell editor text as a 32-bit int and returns null when it is valid or a fixed error
 * message when it is not. Null or empty input passes only when acceptEmptyString is true.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class IntegerCellEditorValidator implements ICellEditorValidator {

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter an integer value!";

    public IntegerCellEditorValidator() {
        acceptEmptyString = false;
    }
    
    public IntegerCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // Integer.parseInt does not trim, so " 5" fails. Values past the int range, for
                // example "2147483648", also throw and yield the error.
                Integer.parseInt(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }

}
