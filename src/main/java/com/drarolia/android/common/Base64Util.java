package com.drarolia.android.common;

/**
 * Base64 decoding. The encoding half lives in alipay.Base64 (both names are imported by
 * callers); both wrap android.util.Base64.
 */
public class Base64Util {

	/**
	 * Decodes standard Base64 text, with or without line breaks and padding. Text that is not
	 * Base64 throws IllegalArgumentException.
	 */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
