/*
 * Stand-in for the de.belrovo.polish utilities (a renamed J2ME Polish, served by no registry):
 * standard Base64 (RFC 4648, padded, one line) of a string's UTF-8 bytes.
 */
package de.belrovo.polish.util.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
	public static String encode(String s) {
		try {
			return android.util.Base64.encodeToString(s.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
