/*
 * Replacement of the server maker's library, which cannot be had.
 * Written from the Studio's callers (com.dralelor.studio.*); only the members they use.
 */
package com.dralelor.beehive.foundation.util;

/**
 * Base64 in the standard alphabet, handed on to java.util.Base64.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
