/*
 * Validates cell editor text against a regular expression and an error message, both supplied by
 * the caller, and returns null when the text is valid. Null or empty input skips the pattern and
 * passes only when acceptEmptyString is true.
 */
package com.dralelor.studio.view.validator;

import org.eclipse.jface.viewers.ICellEditorValidator;

public class RegExCellEditorValidator implements ICellEditorValidator {
    
    private boolean acceptEmptyString;
    private String regexp;
    private String errorMessage;

    public RegExCellEditorValidator(String regexp, String errorMessage) {
        this(regexp, errorMessage, false);
    }
    
    public RegExCellEditorValidator(String regexp, String errorMessage, boolean acceptEmptyString) {
        this.regexp = regexp;
        this.errorMessage = errorMessage;
        this.acceptEmptyString = acceptEmptyString;
    }

    @Override
    public String isValid(Object value) {
        String newValue = value == null ? "" : value.toString();
        if (newValue.equals("")) {
            return acceptEmptyString ? null : errorMessage;
        } else {
            try {            
                // String.matches needs the whole text to match, so the pattern "[0-9]+" rejects
                // "12a". The pattern is compiled again on every call, and a malformed one ends in
                // the catch below.
                return newValue.matches(regexp) ? null : errorMessage;
            } catch (Exception e) { // expecting a PatternSyntaxException
                // TODO: Log
                return errorMessage;
            }
        }
    }

}
