package com.iflytek.eclass.utilities;

/**
 * Base64 text of bytes, without line breaks, as AesUtils stores its ciphertext.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] base64) {
		return android.util.Base64.decode(base64, android.util.Base64.NO_WRAP);
	}
}
