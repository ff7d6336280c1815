/*
 * Accepts any cell editor text. The only input it rejects is null or empty input while
 * acceptEmptyString is false, and then it returns a fixed error message.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class StringCellEditorValidator implements ICellEditorValidator {

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a non-empty string!";

    public StringCellEditorValidator() {
        acceptEmptyString = false;
    }
    
    public StringCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        // Null is turned into "" above, so with the default constructor both null and "" fail,
        // while " " passes.
        return !acceptEmptyString && newValue.equals("") ? ERROR_MESSAGE : null;
    }

}
