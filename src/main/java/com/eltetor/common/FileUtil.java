/*
 * Writes, reads and deletes UTF-8 text files by name in the app's private files directory.
 */
package com.eltetor.common;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 应用私有目录（openFileOutput）下的文本文件。
 */
public class FileUtil {

    public static void saveContextFile(Context context, String fileName, String content) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // String.valueOf turns null content into the text "null"; the write replaces earlier
            // contents, and errors are only printed.
            out.write(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件不存在时返回null
     */
    public static String readContextFile(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any read error, not only a missing file, returns null.
            return null;
        }
    }

    public static void deleteContextFile(Context context, String fileName) {
        context.deleteFile(fileName);
    }
}
