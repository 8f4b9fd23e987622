/*
 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters, or an empty string if
 * hashing throws; a null input is hashed as the text "null".
 */
package com.eltetor.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * 32位小写十六进制MD5
     */
    public static String PwdMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
