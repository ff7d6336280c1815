/*
 * Checks cell editor text as a Java double and returns null when it is valid or a fixed error
 * message when it is not. Null or empty input passes only when acceptEmptyString is true.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class DoubleCellEditorValidator implements ICellEditorValidator
{

    private boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a double value!";
    
    public DoubleCellEditorValidator() {
        acceptEmptyString = false;
    }
    
    public DoubleCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // Double.parseDouble trims surrounding whitespace and accepts forms such as " 2.5
                // ", "1e10", "NaN" or "3d", so all of these pass.
                Double.parseDouble(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }
}
