/*
 * Holds bill records grouped by date: each DateHistoriesBean carries a date string, its items, a
 * count and a total. ItemsBean is one record with status, operation, time and amounts. Static
 * helpers turn numeric codes into display text, with income statuses returned as coloured styled
 * text.
 */
package cn.pelrino.sme.component.cashier.model;

import android.text.Html;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * 账单记录
 *
 */
public class BillRecordModel extends BaseModel{

    public List<DateHistoriesBean> dateHistories;


    public static class DateHistoriesBean extends BaseModel {
        public String date;  //  日期
        public List<ItemsBean> items;
        public int count; //  数量
        public float totalCost; //  总收益

    }

    public static class ItemsBean extends BaseModel {
        public String customerUid;  //  用户id
        public int status;  //  状态
        public int operation;   //  0:提现记录  1:收入记录
        public String ctime;    //  创建时间
        public int id;   //  ID
        public float fee;
        public float cash;
    }

    /**
     * Only 0, 2, 3 and 4 have labels; 1 and any other id return an empty string.
     */
    public static String getCustomerType(int id) {
        switch (id) {
            case 0:
                return "卖药收钱";
            case 2:
                return "提现";
            case 3:
                return "扫码赚钱提现";
            case 4:
                return "远程问诊";
            default:
                return "";
        }
    }

    /**
     * 支出的状态
     */
    public static String getCostStatusString(int status, int customerUid) {

        // Statuses 0 and 2 both give the failure text, 1 gives arrived, 10 gives in progress, and
        // other codes give an empty string.
        switch (status) {
            case 0:
                return "提现失败";
            case 1:
                return "已到账";
            case 2:
                return "提现失败";

            case 10:
                return "提现中";
            default:
                return "";

        }
    }

    /**
     * 收入的状态
     */
    public static CharSequence getIncomeStatusString(int status) {
        String result;
        // Colour groups: orange for pending states 0 and 10, red for success, which 1 and 5 share,
        // grey for failure, refund and cancel. Unknown codes return null, not empty text.
        switch (status) {
            case 0:
                result = "待支付";
                return Html.fromHtml("<font color='#FCAC29'>" + result + "</font>");
            case 1:
            case 5:
                result = "支付成功";
                return Html.fromHtml("<font color='#EF5D4D'>" + result + "</font>");
            case 2:
                result = "支付失败";
                return Html.fromHtml("<font color='#999999'>" + result + "</font>");
            case 3:
                result = "退款中";
                return Html.fromHtml("<font color='#999999'>" + result + "</font>");
            case 4:
                result = "已退款";
                return Html.fromHtml("<font color='#999999'>" + result + "</font>");
            case 9:
                result = "已取消";
                return Html.fromHtml("<font color='#999999'>" + result + "</font>");
            case 10:
                result = "支付中";
                return Html.fromHtml("<font color='#FCAC29'>" + result + "</font>");
            default:
                return null;

        }
    }
}
