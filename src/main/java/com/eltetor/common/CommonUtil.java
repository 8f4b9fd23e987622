/*
 * String emptiness checks where null counts as empty and a string of spaces does not, plus
 * dp-to-pixel conversion delegated to DensityUtil.
 */
package com.eltetor.common;

import android.content.Context;

public class CommonUtil {

    public static boolean isStringEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isStringNotEmpty(String str) {
        return !isStringEmpty(str);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
