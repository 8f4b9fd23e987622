/*
 * Static form checks for a phone number, a Chinese name and an ID number; null input returns
 * false.
 */
package com.brivovik.payment.util;

import java.util.regex.Pattern;

/**
 * 表单校验：手机号、中文姓名、身份证号
 */
public class RegexUtils {

    /**
     * Eleven digits starting with 13 to 19.
     */
    private static final String MOBILE = "^(1[3-9])\\d{9}$";
    /**
     * At least two characters, each a CJK ideograph from U+4E00 to U+9FA5 or the middle dot.
     */
    private static final String CHINESE_NAME = "^[\\u4E00-\\u9FA5·]{2,}$";
    private static final String ID_CARD = "^(\\d{15}|\\d{17}[0-9xX])$";
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isMobileNO(String mobile) {
        return mobile != null && Pattern.matches(MOBILE, mobile);
    }

    public static boolean isChineseName(String name) {
        return name != null && Pattern.matches(CHINESE_NAME, name);
    }

    /**
     * 15位或18位身份证号，18位时按 GB 11643 校验最后一位
     */
    public static boolean isIDCardNoV2(String idCard) {
        if (idCard == null || !Pattern.matches(ID_CARD, idCard)) return false;
        if (idCard.length() == 15) return true;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: a 1 then sixteen 0s gives sum 1*7 = 7 and 7 % 11 = 7, and
        // ID_CHECK_CODES.charAt(7) is '5', so 100000000000000005 passes; a lowercase x matches
        // through toUpperCase.
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
    }
}
