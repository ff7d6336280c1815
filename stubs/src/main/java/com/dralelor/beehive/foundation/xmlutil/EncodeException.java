/*
 * Replacement of the server maker's library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.foundation.xmlutil;

/**
 * An object could not be written as XML.
 */
public class EncodeException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncodeException(String message) {
		super(message);
	}

	public EncodeException(String message, Throwable cause) {
		super(message, cause);
	}
}
