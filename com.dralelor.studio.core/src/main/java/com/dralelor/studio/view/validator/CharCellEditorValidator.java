/*
 * Accepts cell editor text of exactly one character, and also the empty string when the flag
 * allows it. It returns null when the text is valid and a fixed error message otherwise.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class CharCellEditorValidator implements ICellEditorValidator {

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a character!";

    public CharCellEditorValidator() {
        acceptEmptyString = false;
    }
    
    public CharCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            // Length counts UTF-16 units, so a character stored as a surrogate pair has length 2
            // and is rejected.
            return newValue.length() == 1 ? null : ERROR_MESSAGE;
        }
    }

}
