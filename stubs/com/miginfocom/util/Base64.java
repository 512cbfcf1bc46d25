/*
 * Stand-in for the Base64 class of an unavailable library, written for this project from its
 * callers (the Basic authorization headers of org.ap.services.WebServices). It hands the work on
 * to java.util.Base64.
 */
package com.miginfocom.util;

public class Base64 {

	/**
	 * Encodes the bytes; with lineSeparators the text is broken into MIME lines of 76 characters.
	 */
	public static String encodeToString(byte[] bytes, boolean lineSeparators) {
		return lineSeparators ? java.util.Base64.getMimeEncoder().encodeToString(bytes) : java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
