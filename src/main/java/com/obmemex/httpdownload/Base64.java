/*
 * Standard alphabet with padding and no line breaks; the bytes of "ab" give "YWI=".
 */
package com.obmemex.httpdownload;

/**
 * Base64 text of bytes, as used for the Basic authorization header; hands on to java.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
