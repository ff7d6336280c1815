/*
 * Signals a rejected name, with each constructor passing its arguments unchanged to
 * BeehiveCoreException.
 */
package com.dralelor.studio.core.common;

import org.eclipse.core.runtime.IStatus;

public class InvalidNameException extends BeehiveCoreException {

	private static final long serialVersionUID = 1L;

	public InvalidNameException(BeehiveElement element, String message, Throwable e) {
		super(element, message, e);
	}
	
	public InvalidNameException(String message, Throwable e) {
		super(message, e);
	}
	
	public InvalidNameException(String message) {
		super(message);
	}
	
	/**
	 * Carries a ready-made status instead of a message.
	 */
	public InvalidNameException(IStatus status) {
		super(status);
	}

}
