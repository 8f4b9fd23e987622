/*
 * Round-trips strings through UTF-8 bytes, gzip and single-line Base64. deCompress reverses
 * compress exactly, and any failure, such as malformed Base64 or data that is not gzip, yields
 * null.
 */
package com.eltetor.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串压缩：gzip后Base64；deCompress 还原。出错时返回null。
 */
public class CompressUtil {

    public static String compress(String str) {
        if (str == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
            // Closing the gzip stream writes its trailer, so the buffer is read only after this to
            // get complete output.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String deCompress(String str) {
        if (str == null) {
            return null;
        }
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Loops until read reports end of data with -1.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            gzip.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
