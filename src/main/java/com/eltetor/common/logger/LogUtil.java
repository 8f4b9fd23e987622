/*
 * Thin wrapper over android.util.Log that tags each line with the caller class's simple name and
 * writes only while the static isLog switch is true.
 */
package com.eltetor.common.logger;

import android.util.Log;

/**
 * 日志工具，isLog 为 false 时不输出（TITApplication 启动时按是否可调试设置）。
 */
public class LogUtil {

    public static boolean isLog = false;

    public static void LogMsg(Class<?> cls, String msg) {
        if (isLog) {
            Log.i(cls.getSimpleName(), "" + msg);
        }
    }

    public static void LogErr(Class<?> cls, Exception ex) {
        LogErr(cls, ex == null ? null : ex.getMessage(), ex);
    }

    public static void LogErr(Class<?> cls, String msg, Exception ex) {
        if (isLog) {
            Log.e(cls.getSimpleName(), "" + msg, ex);
        }
    }
}
