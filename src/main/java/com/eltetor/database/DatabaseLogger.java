/*
 * Draws the rows of an Android Cursor as a box-drawn text table and writes it to the Android log
 * one line at a time. Each cell is first measured in float width units, where CJK characters count
 * as _ratio and other characters count as 1. calcLength then rounds each column's widest value up
 * to a whole number of characters. getLineString builds the border lines from those column widths,
 * and getContentString pads each cell with placeholder characters and spaces. _ratio is shared
 * static state, so setHANRatio changes the measuring and the padding of every later call.
 */
package com.eltetor.database;

import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据库日志打印
 */
public class DatabaseLogger {

    /**
     * getLineString picks a left, right and joint character from these box-drawing characters for
     * each line type, and fills each column's width with HL.
     */
    private static final char CR = '\u253c';                   // 十字交叉线
    private static final char HL = '\u2500';                   // 横线
    private static final char TT = '\u2534';                   // 下T
    private static final char TB = '\u252c';                   // 上T
    private static final char LT = '\u250c';                   // 左上角
    private static final char RT = '\u2510';                   // 右上角
    private static final char LB = '\u2514';                   // 左下角
    private static final char RB = '\u2518';                   // 右下角
    private static final char VL = '\u2502';                   // 竖线
    private static final char TR = '\u251c';                   // 左T
    private static final char TL = '\u2524';                   // 右T

    /**
     * HAN fills the extra slots that calHANAdd counts for a cell whose width is fractional, and
     * SPACE then pads the cell up to its column width.
     */
    private static final char HAN = '\u203b';                  // 汉字占位
    private static final char SPACE = ' ';                     // 空格占位

    /**
     * Line type codes for getLineString, where any other value draws the same as LINE_MIDDLE.
     */
    private static final int LINE_TOP = 0;                     // 顶部线
    private static final int LINE_MIDDLE = 1;                  // 中间线
    private static final int LINE_BOTTOM = 2;                  // 底部线

    /**
     * Width units given to each CJK character by getDrawLength, which are also the step size in
     * calcLength and calHANAdd.
     */
    private static float _ratio = 1.6f; // 汉字缩放比例

    private static void print(String text) {
        // The tag is the simple class name, and each table line is logged at error level as its
        // own entry.
        Log.e(DatabaseLogger.class.getSimpleName(), text);
    }

    /**
     * 设置汉字缩放比例
     * @param ratio 倍率
     */
    public static void setHANRatio(float ratio) {
        _ratio = ratio;
    }

    /**
     * 打印Cursor数据
     * @param cursor 数据指针
     */
    public static void print(Cursor cursor) {
        // A null or empty cursor prints nothing; otherwise every row from position 0 to the end is
        // printed.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }
        print(cursor, 0, cursor.getCount());
    }

    /**
     * 打印区间cursor数据
     * @param cursor Cursor指针
     * @param index 起始位
     * @param length 结束位（不含）
     */
    public static void print(Cursor cursor, int index, int length) {

        if (cursor == null || cursor.getCount() == 0 ) {
            return;
        }

        if (index >= length) {
            return;
        }

        if (index >= cursor.getCount()) {
            return;
        }

        // The range is half-open, and length is clamped to the row count: with 4 rows, index 2 and
        // length 10 print the header plus rows 2 and 3.
        if (length > cursor.getCount()) {
            length = cursor.getCount();
        }

        int columnCount = cursor.getColumnCount();
        float[] maxLens = new float[columnCount];
        String[] columnNames = cursor.getColumnNames();
        List<String[]> originList = new ArrayList<>();  // 原始数据
        List<float[]> lenList = new ArrayList<>();      // 每个数据对应的宽度

        // 获取首行（列名）
        float[] firstRowLens = new float[columnCount];
        // Column names seed maxLens, so no column is narrower than its name.
        for (int i = 0; i < columnCount; i++) {
            maxLens[i] = getDrawLength(columnNames[i]);
            firstRowLens[i] = maxLens[i];
        }

        originList.add(columnNames);
        lenList.add(firstRowLens);

        // 获取数据长度
        cursor.moveToPosition(index);
        // The row at index is read before any test, and the loop stops once index reaches length
        // or moveToNext reports no further row.
        do {
            String[] everyRow = new String[columnCount];
            float[] everyRowMax = new float[columnCount];
            for (int i = 0; i < columnCount; i++) {
                // String.valueOf turns a null column value into the text "null", which measures 4
                // units.
                String text = String.valueOf(cursor.getString(i));
                float w = getDrawLength(text);
                everyRow[i] = text;
                everyRowMax[i] = w;
                if (maxLens[i] < w) {
                    maxLens[i] = w;
                }
            }
            originList.add(everyRow);
            lenList.add(everyRowMax);
        } while (++index < length && cursor.moveToNext());

        // print
        int[] draw_cols = new int[columnCount];
        // Each float maximum becomes a whole character count; with ratio 1.6, a maximum of 3.2
        // steps through 4.8, 6.4 and 8.0, so the column is 8 wide.
        for (int i = 0; i < maxLens.length; i++) {
            draw_cols[i] = calcLength(maxLens[i]);
        }

        StringBuilder sb = new StringBuilder();

        // print top
        sb.append(getLineString(LINE_TOP, draw_cols));
        print(sb.toString());

        // Entry 0 is the header row, and a middle line comes before each later entry, so n data
        // rows get n separator lines.
        for (int i = 0; i < originList.size(); i++) {
            if (i > 0) {
                sb = new StringBuilder();
                sb.append(getLineString(LINE_MIDDLE, draw_cols));
                print(sb.toString());
            }
            sb = new StringBuilder();
            sb.append(getContentString(originList.get(i), lenList.get(i), draw_cols));
            print(sb.toString());
        }

        // print bottom
        sb = new StringBuilder();
        sb.append(getLineString(LINE_BOTTOM, draw_cols));
        print(sb.toString());
    }

    private static String getLineString(int type, int[] cols) {

        char lch;
        char rch;
        char mch;

        switch (type) {
            case LINE_TOP:
                lch = LT;
                rch = RT;
                mch = TB;
                break;
            case LINE_MIDDLE:
                lch = TR;
                rch = TL;
                mch = CR;
                break;
            case LINE_BOTTOM:
                lch = LB;
                rch = RB;
                mch = TT;
                break;
            default:
                lch = TR;
                rch = TL;
                mch = CR;
        }

        StringBuilder sb = new StringBuilder();

        sb.append(lch);

        // The joint character goes only between columns, so 3 columns get 2 joints.
        for (int i = 0; i < cols.length; i++) {

            if (i > 0) {
                sb.append(mch);
            }

            int length = cols[i];
            if (length > 0) {
                char[] tempChars = new char[length];
                Arrays.fill(tempChars, HL);
                sb.append(tempChars);
            }
        }

        sb.append(rch).append("\n");
        return sb.toString();
    }

    private static String getContentString(String[] originCols, float[] lenCols, int[] cols) {
        StringBuilder sb1 = new StringBuilder();
        sb1.append(VL);
        for (int i = 0; i < originCols.length; i++) {
            if (i > 0) {
                sb1.append(VL);
            }
            // A cell is its text, then han HAN characters, then spaces up to hold; with ratio 1.6,
            // a cell holding one CJK character (width 1.6) gets han 4 and len 8, so in an 8-wide
            // column no spaces follow.
            int han = calHANAdd(lenCols[i]);
            int len = calcLength(lenCols[i]);
            int hold = cols[i];
            sb1.append(originCols[i]);

            if (han > 0) {
                char[] tempChars = new char[han];
                Arrays.fill(tempChars, HAN);
                sb1.append(tempChars);
            }

            if (hold > len) {
                char[] tempChars = new char[hold - len];
                Arrays.fill(tempChars, SPACE);
                sb1.append(tempChars);
            }
        }
        sb1.append(VL).append("\n");
        return sb1.toString();
    }

    // 计算长度，注意占位
    private static int calcLength(float length) {

        // A whole width, such as a pure ASCII cell or 0 for an empty cell, is used as is.
        if (length % 1 == 0) {
            return (int)length;
        }

        // Adds _ratio and rounds to one decimal on each pass until the value is whole; 1.6 goes
        // 3.2, 4.8, 6.4, 8.0 and returns 8.
        while (true) {
            BigDecimal decimal = new BigDecimal(length + _ratio);
            length = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (length % 1 == 0) {
                return (int)length;
            }
        }
    }

    /**
     * Runs the same loop as calcLength but counts the passes, so the two must stay in step; 1.6
     * gives 4, and a whole width gives 0.
     */
    private static int calHANAdd(float length) {

        if (length % 1 == 0) {
            return 0;
        }

        int count = 0;  // 汉字加成

        while (true) {
            BigDecimal decimal = new BigDecimal(length + _ratio);
            length = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            count++;
            if (length % 1 == 0) {
                return count;
            }
        }
    }

    // 计算字符串的绘制长度
    private static float getDrawLength(String str) {

        float length = 0;

        // Null and empty strings both measure 0.
        if (str == null || str.isEmpty()) {
            return 0;
        }

        for (char c : str.toCharArray()) {

            // From API 19 a character is tested by its Unicode block; older versions match it
            // against the regex in isContainChinese.
            if (Build.VERSION.SDK_INT >= 19) {
                if (isChineseByBlock(c)) {
                    length += _ratio;
                    continue;
                }
            } else {
                if (isContainChinese(String.valueOf(c))) {
                    length += _ratio;
                    continue;
                }
            }
            length += 1.0f;
        }

        // Rounding to one decimal removes float drift from repeated additions, such as three
        // additions of 1.6, so the whole-number test in calcLength can succeed.
        BigDecimal decimal = new BigDecimal(length);
        return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 验证是否包含中文
     * @param str 要验证的内容
     * @return 含有中文返回true
     */
    public static boolean isContainChinese(String str) {
        // The pattern is a single bracketed character class, so find() is true as soon as any one
        // character of str falls in the class.
        String limitStr = "[\u4E00-\u9FA5 | （ | ） | 【| 】| 。 | ，| ～ | ￥]";
        Pattern pattern = Pattern.compile(limitStr);
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    public static boolean isChineseByBlock(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);

        // Besides the ideograph blocks, the general punctuation, fullwidth-form and vertical-form
        // blocks also count, so those characters are measured at _ratio too.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || block == Character.UnicodeBlock.VERTICAL_FORMS;
    }

    /**
     * True only for characters whose script is HAN, which is narrower than the block test above
     * because the punctuation blocks are not included.
     */
    public static boolean isChineseByScript(char c) {
        Character.UnicodeScript sc = Character.UnicodeScript.of(c);
        return sc == Character.UnicodeScript.HAN;
    }

}
