/*
 * One call decodes the key, encrypts the UTF-8 text and returns unwrapped Base64.
 */
package com.brivovik.payment.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密：公钥为 Base64 的 X.509 编码，结果为 Base64 文本
 */
public class RSAUtil {

    public static String encrypt(String data, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        // PKCS#1 v1.5 padding caps the input at the key size minus 11 bytes, so a 2048-bit key
        // takes at most 245 UTF-8 bytes, and longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
