/*
 * Hashes a string with MD5 in a given charset and formats digests as uppercase hex. Failures give
 * null for the hash or an empty string for the hex, not exceptions.
 */
package com.baidu.identity.codec;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
	/**
	 * Writes two uppercase hex digits per byte, zero-padded, so a 16-byte MD5 digest becomes 32
	 * chars; a null digest gives "".
	 */
	public static final String toHex(byte[] digest) {
		String result = "";
		if (digest == null)
			return result;
		StringBuilder resultBuilder = new StringBuilder();
		for (byte b : digest) {
			// The & 0xFF mask stops negative bytes from sign-extending, so -1 becomes FF, not
			// FFFFFFFF.
			String temp = Integer.toHexString(b & 0xFF).toUpperCase();
			if (temp.length() == 1) {
				resultBuilder.append("0");
			}
			resultBuilder.append(temp);
		}
		result = resultBuilder.toString();
		return result;
	}
	
	/**
	 * Returns the MD5 digest of str encoded in charSet. It returns null for a null or empty str,
	 * an unsupported charset, or a missing MD5 algorithm.
	 */
	public static byte[] toBytes(String str,String charSet) {
		byte[] b = null;
		if (!TextUtils.isEmpty(str)) {
			try {
				b = md5(str.getBytes(charSet));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return b;
	}
    /**
	 * Calculates the md5 hash of the bytes in memory.
	 */
	private static byte[] md5(byte[] bytes) {
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(bytes);
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

}
