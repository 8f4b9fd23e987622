/*
 * Turns a count of seconds into clock-style text. Each formatter divides out the largest unit,
 * keeps the remainder for the next unit, and pads every part to two digits through FormatTimeItem.
 */
package com.eltetor.common.timer.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class TimeUtil {
    private static final String TAG = TimeUtil.class.getSimpleName();

    /**
     * This field is public and not final, so any caller can reassign it and change every day
     * split.
     */
    public static long RADIX_DAY = 86400L;//一天的秒数
    protected static long RADIX_HOUR = 3600L;//一小时的秒数
    protected static long RADIX_MINUTE = 60L;//一分钟的秒数
    protected static long RADIX_SECOND = 1L;//一秒的秒数

    public static String timeLimitText(long TimeInterval) {
        StringBuilder timeLimitTxt = new StringBuilder();
        // Zero and negative inputs give an empty string, not 00:00:00.
        if (TimeInterval <= 0) {
            return "";
        }

        long temp = TimeInterval / RADIX_DAY;
        TimeInterval = TimeInterval % RADIX_DAY;
        // The day part is written only when at least one full day is present; for example, 90061
        // gives 1天 01:01:01.
        if (temp > 0) {
            timeLimitTxt.append(temp).append("天").append(" ");
        }
        temp = TimeInterval / RADIX_HOUR;
        TimeInterval = TimeInterval % RADIX_HOUR;
        timeLimitTxt.append(FormatTimeItem(temp)).append(":");
        temp = TimeInterval / RADIX_MINUTE;
        TimeInterval = TimeInterval % RADIX_MINUTE;
        timeLimitTxt.append(FormatTimeItem(temp)).append(":").append(FormatTimeItem(TimeInterval / RADIX_SECOND));
        return timeLimitTxt.toString();
    }

    public static String timeLimitTextWithoutDays(long TimeInterval) {
        StringBuilder timeLimitTxt = new StringBuilder();
        if (TimeInterval <= 0) {
            return "";
        }
        // Hours are not capped at 24 here, so 90061 gives 25:01:01.
        long temp = TimeInterval / RADIX_HOUR;
        TimeInterval = TimeInterval % RADIX_HOUR;
        timeLimitTxt.append(FormatTimeItem(temp)).append(":");
        temp = TimeInterval / RADIX_MINUTE;
        TimeInterval = TimeInterval % RADIX_MINUTE;
        timeLimitTxt.append(FormatTimeItem(temp)).append(":").append(FormatTimeItem(TimeInterval / RADIX_SECOND));
        return timeLimitTxt.toString();
    }

    /**
     * 显示不足两位数则补0
     * */
    public static String FormatTimeItem(long item){
        String result = "";
        try {
            // The #00 pattern forces at least two digits but allows more, so 5 becomes 05 and 125
            // stays 125.
            DecimalFormat df = new DecimalFormat("#00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            result = df.format(item);
        } catch (Exception e) {
            return result;
        }

        return result;
    }
}
