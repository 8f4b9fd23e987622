/*
 * Checks a string against one of several input rules chosen by an integer constant.
 * checkValidation maps the type to a regular expression and runs a whole-string match, while the
 * address rule uses a character count instead. An unknown type leaves the result false.
 */
package com.brivovik.payment.more.ysb_quickpass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvalidatorHelper {
    public static final int EMAIL_VALID = 0;
    public static final int MOBILE_VALID = 1;
    public static final int POSTCODE_VALID = 2;
    public static final int CHINESE_CHAR_VALID = 3;
    public static final int NO_EMPTY = 4;
    public static final int ADDR_CHAR_VALID = 5;
    public static final int ID_NUM_VALID = 6;
    public static final int IS_ALL_SPACE = 7;

    public static boolean checkValidation(int type,String str){
        String regex = "";
        boolean result = false;
        switch (type){
            case EMAIL_VALID:
                //邮箱认证
                regex = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                break;
            case IS_ALL_SPACE: //输入的是空格
                // Accepts non-empty text that neither starts nor ends with whitespace: "a b"
                // passes, while " a" and "" fail.
                regex = "^[^\\s](.*[^\\s])?$";
                break;
            // The mobile rule needs eleven digits: a 1, then a digit from 3 to 9, then nine more
            // digits.
            case MOBILE_VALID:
                //手机号码认证
                regex = "^(1[3-9])\\d{9}$";
                break;
            // The postcode rule needs six digits with a non-zero first digit.
            case POSTCODE_VALID:
                //邮编验证
                regex = "^[1-9]\\d{5}$";
                break;
            case CHINESE_CHAR_VALID:
                regex = "^[\\u4E00-\\u9FA5\\ud855\\udd84]{2,}";
                break;
            case ADDR_CHAR_VALID:
                result = checkStartWith2Chinese(str);
                break;
            case ID_NUM_VALID:
                regex = "(\\d{14}[0-9xX])|(\\d{17}[0-9xX])";
                break;
            case NO_EMPTY: //第一位表示不能为空字符串
                regex = "^[\\S]{1,}";
                break;
        }

        // An empty regex means either the address rule already set the result or the type was
        // unknown. Matcher.matches requires the entire string to match, so unanchored patterns
        // such as the ID one still accept only 15 or 18 characters, the last of which may be x or
        // X. A null string makes matcher throw, and the catch turns that into false.
        if(!regex.equals("")){
            try {
                Pattern p = Pattern.compile(regex);
                Matcher m = p.matcher(str);
                result = m.matches();
            }catch (Exception e){
                e.printStackTrace();
                result = false;
            }

        }

        return result;
    }

    //是否是两个汉字开头
    private static boolean checkStartWith2Chinese(String str){
        String regex = "[\u4e00-\u9FA5]";
        Pattern p = Pattern.compile(regex);
        // Only matches at index 0 or 1 are counted, so the result is true only when both of the
        // first two characters fall in the range: "北京路" gives 2 and true, while "a北京" gives 1 and
        // false.
        int chineseCt = 0;
        for (int i = 0; i < str.length(); i++) {
            if(Pattern.matches(regex, str.substring(i, i + 1))) {
                if(i <= 1) {
                    chineseCt ++;
                }

            }
        }
        return chineseCt >= 2;
    }

}
