/*
 * Checked exception that the studio service client throws for transport errors, denied requests
 * and non-OK replies.
 */
package com.dralelor.beehive.shared.studiosvc;

public class StudioServiceException extends Exception {

	private static final long	serialVersionUID	= 5770744401898973218L;
	
	public StudioServiceException(String message) {
		super(message);
	}

	public StudioServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
