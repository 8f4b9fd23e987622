/*
 * Encrypts data with an RSA public key given as Base64 X.509 text and returns the result as
 * single-line Base64. Both overloads log a failure and return null instead of throwing.
 */
package com.brinetec.cs.plugin.crypto;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密（RSA/ECB/PKCS1Padding）。公钥为Base64的X.509串，结果为Base64，失败时返回null。
 */
public class PinEncryptor {

	public static String encrypt(String publicKey, String data) {
		try {
			// Encodes the text as UTF-8 and passes it to the byte overload, whose arguments come
			// in the opposite order.
			return encrypt(data.getBytes("utf-8"), publicKey);
		} catch (Exception e) {
			Log.e("brinetec", "RSA加密失败！", e);
			return null;
		}
	}

	public static String encrypt(byte[] data, String publicKey) {
		try {
			byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			// PKCS1 padding takes 11 bytes of the key size, so a 2048-bit key accepts at most 245
			// bytes of input; longer data fails and returns null.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("brinetec", "RSA加密失败！", e);
			return null;
		}
	}
}
