/*
 * Formats a bank card number for display by putting a space after every four characters; null,
 * empty or four-or-fewer-character input comes back unchanged.
 */
package com.brivovik.payment.util;

import android.text.TextUtils;

/**
 * 文本格式化
 */
public class StringFormatUtils {

    /**
     * 银行卡号每4位一组用空格分开，如 "1234567890" 为 "1234 5678 90"；4位及以内原样返回
     */
    public static String splitBankCardString(String bankCardString) {
        if (TextUtils.isEmpty(bankCardString) || bankCardString.length() <= 4) {
            return bankCardString;
        }
        StringBuilder sb = new StringBuilder();
        for (int start = 0; start < bankCardString.length(); start += 4) {
            if (start > 0) sb.append(" ");
            // Math.min clips the last group, so a 10-character input ends with a 2-character
            // group.
            sb.append(bankCardString, start, Math.min(start + 4, bankCardString.length()));
        }
        return sb.toString();
    }
}
