/*
 * Returns the fixed file pic.jpg in the app's internal files directory, so every caller shares and
 * overwrites the same photo.
 */
package com.baidu.core;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * 拍照的临时存储文件, 每次拍照覆盖
     */
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
