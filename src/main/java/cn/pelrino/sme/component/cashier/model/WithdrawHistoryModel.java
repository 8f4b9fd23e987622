/*
 * Holds one day of withdrawal history, with cash, count and total cost, plus the records of that
 * day. getCustomerType turns a numeric code into coloured styled status text for display.
 */
package cn.pelrino.sme.component.cashier.model;

import android.text.Html;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * 提现账单记录 =对应json当中的数组
 */

public class WithdrawHistoryModel extends BaseModel {

    public String date;
    public double cash;
    public int count;
    public double totalCost;
    public List<Item> items;

    public static class Item extends BaseModel {

        public String customerUid;  //  根据uid决定tile
        public String time;
        public double cash =0.0;    //  提现金额 。
        public double totalCost;  // 	总费用 。
        public int status;
        public int operation; //提现记录
    }

    /**
     * Codes 1 and 10 give arrived and in progress; 0 and every other value give the same red
     * failure text, so an unknown code displays as failed.
     */
    public static CharSequence getCustomerType(int uid) {
        switch (uid) {
            case 0:
                return Html.fromHtml(" <font color='#EF5D4D'>提现失败</font><p/>");
            case 1:
                return Html.fromHtml(" <font color='#333333'>已到账</font><p/>");
            case 10:
                return Html.fromHtml(" <font color='#FCAC29'>提现中</font><p/>");
            default:
                return Html.fromHtml(" <font color='#EF5D4D'>提现失败</font><p/>");
        }
    }
}
