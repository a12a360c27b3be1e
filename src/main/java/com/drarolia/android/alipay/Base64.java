package com.drarolia.android.alipay;

/**
 * Base64 encoding. The decoding half is common.Base64Util (both names are imported by callers);
 * both wrap android.util.Base64.
 */
public final class Base64 {

	/**
	 * Standard Base64 on a single line, with padding and no line breaks; Base64Util.decode reads it
	 * back.
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
