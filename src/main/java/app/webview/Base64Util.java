/*
 * Encodes text for other classes in this package; the result is null only if the UTF-8 charset
 * name is rejected.
 */
package app.webview;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 of a string's UTF-8 bytes, on one line.
 */
final class Base64Util {

	static String encode(String input) {
		try {
			return Base64.encodeToString(input.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
