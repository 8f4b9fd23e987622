/*
 * Persists Serializable objects in one private SharedPreferences file, keyed by caller-supplied
 * strings. saveObject serialises the object with Java serialization and stores the bytes as an
 * uppercase hex string; readObject reverses this with StringToBytes and ObjectInputStream. Most
 * read failures produce null rather than an exception.
 */
package com.brivovik.payment.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据保存， key value模式；保存的数据都要实现Serializable接口
 */
public class ObjectSaveUtil {
    private static final String FILENAME = "YSBPayment";

    public static void saveObject(Context context, String key, Object object) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
            SharedPreferences editor = context.getSharedPreferences(
                    FILENAME, 0);
            SharedPreferences.Editor sharedata = editor.edit();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(bos);
            // A NotSerializableException is an IOException, so an object that cannot be serialised
            // is logged and nothing is stored.
            objectOutputStream.writeObject(object);
            String stringObj = bytesToHexString(bos.toByteArray());
            sharedata.putString(key, stringObj);
            // commit writes synchronously on the calling thread and its boolean result is ignored.
            sharedata.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

    private static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        if (src.length == 0) {
            return "";
        }

        StringBuffer stringBuffer = new StringBuffer(src.length);
        String hv;
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, e.g. -1 becomes "ff" instead
            // of a sign-extended "ffffffff".
            hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                // Pads single-digit values, so byte 10 is written as "0A" and every byte takes
                // exactly two characters.
                stringBuffer.append(0);
            }
            stringBuffer.append(hv.toUpperCase());
        }
        return stringBuffer.toString();

    }

    public static Object readObject(Context context, String key) {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    FILENAME, 0);
            // A key that was never saved skips the whole block and returns null.
            if (settings.contains(key)) {
                String stringObj = settings.getString(key, "");
                if (TextUtils.isEmpty(stringObj)) {
                    Log.e("saveObjectUtil", "empty String");
                    return null;
                }
                // StringToBytes returns null for malformed hex, and the ByteArrayInputStream
                // constructor then throws a NullPointerException, which the catch below turns into
                // a null result.
                byte[] beonmeteny = StringToBytes(stringObj);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(beonmeteny);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
                Log.e("saveObjectUtil", "get Object");
                return objectInputStream.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] StringToBytes(String arg) {
        arg = arg.toUpperCase().trim();
        // Odd length cannot form whole byte pairs, so the method returns null.
        if (arg.length() % 2 != 0)
            return null;
        byte[] by = new byte[arg.length() / 2];
        for (int i = 0; i < arg.length(); i++) {
            char c = arg.charAt(i);
            int n;
            if (c >= '0' && c <= '9') {
                n = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                n = c - 'A' + 10;
            } else
                return null;
            int m;
            // Consumes the low nibble by advancing i. Together with the loop's i++, each iteration
            // steps two characters, and i/2 then indexes the current byte, e.g. "1F" gives 1*16+15
            // = 31.
            c = arg.charAt(++i);
            if (c >= '0' && c <= '9') {
                m = c - '0';
            } else if (c >= 'A' && c <= 'F') {
                m = c - 'A' + 10;
            } else
                return null;
            by[i / 2] = (byte) (n * 16 + m);
        }
        return by;
    }
}
