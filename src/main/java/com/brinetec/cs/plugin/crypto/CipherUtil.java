/*
 * Encrypts and decrypts with Triple DES in ECB mode with PKCS5 padding. encrypt throws on a bad
 * key or a cipher failure. decrypt catches every exception and returns null, so callers must check
 * for null.
 */
package com.brinetec.cs.plugin.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（DESede/ECB/PKCS5Padding），密钥24字节
 */
public class CipherUtil {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/**
	 * The key must be 24 bytes. Output is padded to a multiple of 8, so for example 10 bytes of
	 * input give 16, and 16 bytes give 24.
	 */
	public static byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
		return cipher.doFinal(data);
	}

	/**
	 * 解密失败（密钥不符、数据损坏）时返回null
	 */
	public static byte[] decrypt(byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, ALGORITHM));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
