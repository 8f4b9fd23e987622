// Stand-in for MPAndroidChart's Utils (com.github.mikephil.charting.utils): the helpers the app calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

import java.util.Locale;

public abstract class Utils {

    /** For example 12345.6f with 0 digits and separators gives "12,346". */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        return String.format(Locale.US, (separateThousands ? "%,." : "%.") + digitCount + "f", number);
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
