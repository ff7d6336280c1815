/*
 * Checks cell editor text as a BigDecimal and returns null when it is valid or a fixed error
 * message when it is not. The no-argument constructor rejects empty input.
 */
package com.dralelor.studio.view.validator;

import java.math.BigDecimal;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class BigDecimalCellEditorValidator implements ICellEditorValidator {

    private final boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter a decimal value!";
    
    public BigDecimalCellEditorValidator() {
        this(false);
    }
    
    public BigDecimalCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // The value is parsed only to test its format: "1.5e3" passes, while "1,5" or "
                // 1.5" with a space throws and yields the error.
                new BigDecimal(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }

}
