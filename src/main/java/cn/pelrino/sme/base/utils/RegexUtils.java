/*
 * Whole-string regular expression checks for phone numbers, non-negative integers and ID numbers;
 * null always gives false.
 */
package cn.pelrino.sme.base.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    // 11位手机号，1开头
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 0 或不以0开头的正整数
    private static final Pattern POSITIVE_INTEGER_AND_ZERO = Pattern.compile("^(0|[1-9]\\d*)$");
    // 15位或18位身份证号，18位末位可为X
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    public static boolean isPhoneNumber(String text) {
        // matches() tests the whole string, so surrounding spaces fail. "12345678901" fails
        // because the second digit must be 3 to 9.
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isPositiveIntegerAndZero(String text) {
        // "0" and "70" pass, but "007", "-1" and "" fail.
        return text != null && POSITIVE_INTEGER_AND_ZERO.matcher(text).matches();
    }

    public static boolean isIDCardNO(String text) {
        // This checks only length and characters: 15 digits, or 17 digits followed by a digit or
        // X.
        return text != null && ID_CARD.matcher(text).matches();
    }
}
