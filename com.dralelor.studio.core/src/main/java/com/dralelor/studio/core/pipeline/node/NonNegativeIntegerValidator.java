/*
 * Validates cell editor input as a non-negative int. It returns null when the input is valid, and
 * otherwise one message, which also covers text Integer.parseInt rejects, such as decimals or
 * out-of-range numbers.
 */
package com.dralelor.studio.core.pipeline.node;

import org.eclipse.jface.viewers.ICellEditorValidator;

class NonNegativeIntegerValidator implements ICellEditorValidator {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang.Object)
	 */
	public String isValid(Object value) {
		
		try {
			if (Integer.parseInt(value.toString()) < 0)
				return "Please enter a non negative integer value.";
			else
				return null;
		}
		catch (NumberFormatException ex) {
			return "Please enter a non negative integer value.";
		}
		
	}

}
