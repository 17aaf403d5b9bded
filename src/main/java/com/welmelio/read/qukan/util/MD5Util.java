/*
 * Hashes a string with MD5 and renders the 16-byte digest as lowercase hex. The checked exceptions
 * from the JDK lookups are rethrown unchecked, so callers need no try block.
 */
package com.welmelio.read.qukan.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Util {

	/**
	 * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits, e.g. "" gives
	 * d41d8cd98f00b204e9800998ecf8427e.
	 */
	public static String string2MD5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// A null str throws NullPointerException here, outside both catch blocks.
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				// Two digits per byte, keeping the leading zero.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
