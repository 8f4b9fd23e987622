/*
 * Drops repeat clicks that come too soon after the last accepted one, using one static timestamp
 * that both methods read and update.
 */
package com.eltetor.utils;

/**
 * 快速点击检测工具类
 */

public class FastClickDetectUtil {

    private static long lastClickTime;

    /**
     * 是否快速点击了
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 1000L) {
            return true;
        }
        // Only accepted clicks move the timestamp: after one accepted at 5000 ms, a call at 5600
        // is fast and a call at 6100 is accepted.
        lastClickTime = time;
        return false;
    }

    /**
     * @param interval 点击之间的间隔
     */
    public static synchronized boolean isFastClick(final int interval) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < interval) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
