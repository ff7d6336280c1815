/*
 * Checks cell editor text as a 64-bit long and returns null when it is valid or a fixed error
 * message when it is not. Null or empty input passes only when acceptEmptyString is true.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class LongCellEditorValidator implements ICellEditorValidator {

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a long value!";

    public LongCellEditorValidator() {
        acceptEmptyString = false;
    }
    
    public LongCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // "2147483648" fits in a long and passes, but "9223372036854775808" overflows and
                // throws, and so does a "5L" suffix or surrounding spaces, each yielding the
                // error.
                Long.parseLong(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }

}
