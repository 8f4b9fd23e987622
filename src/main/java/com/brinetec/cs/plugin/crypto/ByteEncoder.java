/*
 * Encodes bytes as a single line of Base64 text, with no line breaks inserted.
 */
package com.brinetec.cs.plugin.crypto;

import android.util.Base64;

/**
 * 报文字节编码（Base64，不换行）
 */
public class ByteEncoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
