/*
 * Formats amounts with US symbols and half-up rounding, passing the double through
 * BigDecimal.valueOf so rounding works on its decimal text rather than its binary value.
 */
package com.eltetor.common;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额格式：两位小数，小数点'.'，不分组（结果会再被 Double.valueOf 读回）。
 */
public class DecimalUtil {

    public static String FormatMoney(double money) {
        return FormatMoney(money, "#0.00");
    }

    /**
     * @param pattern DecimalFormat 格式，如 "#0"
     */
    public static String FormatMoney(double money, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // For example, 2.675 becomes "2.68", while the raw double, slightly below 2.675, would
        // round down.
        return format.format(BigDecimal.valueOf(money));
    }

    public static String FormatMoney(String money) {
        try {
            return FormatMoney(Double.parseDouble(money.trim()));
        } catch (Exception e) {
            // Null or unparsable text falls back to "0.00".
            return FormatMoney(0);
        }
    }

    public static String getRmbSymbol(Context context) {
        return "¥";
    }

    /**
     * a是否小于b
     */
    public static boolean isALtB(double a, double b) {
        return a < b;
    }
}
