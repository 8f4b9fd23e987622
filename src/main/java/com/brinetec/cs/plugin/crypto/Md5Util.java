/*
 * Computes MD5 digests of bytes or strings, renders them as lowercase hex, and checks a string
 * against an expected hex digest. The string methods encode the text with the platform default or
 * a named charset and pass the digest bytes to toHex. On any failure they print the stack trace
 * and return the input unchanged, while md5Digest returns null instead.
 */
package com.brinetec.cs.plugin.crypto;

import java.security.MessageDigest;

public class Md5Util {

	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	public static String toHex(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHex(b[i]));
		}
		return resultSb.toString();
	}

	/**
	 * Maps the signed byte into 0..255, then splits it into high and low nibbles. For example, -1
	 * becomes 255, which gives 15 and 15, so the result is "ff".
	 */
	private static String byteToHex(byte b) {
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	public static byte[] md5Digest(final byte[] data) {
		byte[] returnByte = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			returnByte = md.digest(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnByte;
	}

	public static String md5(String data) {
		String returnStr = data;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(data.getBytes());
			returnStr = toHex(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	public static String md5WithCharset(String data, String charset) {
		String returnStr = data;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			returnStr = toHex(md.digest(data.getBytes(charset)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	public static String md5Utf8(String data) {
		return md5WithCharset(data, "utf-8");
	}

	/**
	 * The comparison is case-sensitive, so an uppercase expected digest fails. A null expected
	 * value, or a failed hash, yields false.
	 */
	public static boolean verifyMd5(String data, String md5) {
		String s = md5(data);
		try {
			if (s.equals(md5)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean verifyMd5Utf8(String data, String md5) {
		return verifyMd5WithCharset(data, md5, "utf-8");
	}

	public static boolean verifyMd5WithCharset(String data, String md5,
			String charset) {
		String s = md5WithCharset(data, charset);
		try {
			if (s.equals(md5)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
}
