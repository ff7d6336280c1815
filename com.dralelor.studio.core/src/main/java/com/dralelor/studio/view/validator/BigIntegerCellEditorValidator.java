/*
 * Checks cell editor text as a BigInteger of any size and returns null when it is valid or a fixed
 * error message when it is not. The no-argument constructor rejects empty input.
 */
package com.dralelor.studio.view.validator;

import java.math.BigInteger;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Editor validator for a BigInteger. 
 */
public class BigIntegerCellEditorValidator implements ICellEditorValidator {

    private final boolean acceptEmptyString;
    private static final String ERROR_MESSAGE = "Please enter an integer value!";
    
    public BigIntegerCellEditorValidator() {
        this(false);
    }
    
    public BigIntegerCellEditorValidator(boolean acceptEmptyString) {
        this.acceptEmptyString = acceptEmptyString;
    }
    
    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : ERROR_MESSAGE;
        } else {
            try {
                // The value is parsed in radix 10 only to test its format: "-42" or a leading "+"
                // passes, while "4.0" or surrounding spaces throw and yield the error.
                new BigInteger(newValue);
                return null;
            } catch (NumberFormatException nfe) {
                return ERROR_MESSAGE;
            }
        }
    }

}
