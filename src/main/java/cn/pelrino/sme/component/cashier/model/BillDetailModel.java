/*
 * Holds the fields of one bill's detail and offers two static lookups that turn its numeric
 * channel and status codes into display text. The fields given an empty-string default start with
 * that value instead of null.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

/**
 * 找钱账单详情
 */
public class BillDetailModel extends BaseModel {
    public float totalAmount;   //  支付宝交易金额(元) 订单金额+运费
    public float receiptAmount; //  实收金额
    public float invoiceAmount; //  可开发票金额
    public float buyerPayAmount;    //  买家实付金额
    public int divisionStatus; //   分账状态（0：未分账，1:已提交分账，2：已处理分账）
    public String merchantOrderNo; //    商户单号
    public String payChannelOrderNo; //  找钱收款单号
    public String buyerLogonId = "";    //  买家账号
    public String gmtPayment = "";  //  交易付款时间
    public int status;  //  支付记录当前状态
    public String body = "";    //  商品信息
    public int channelType; // 支付方式
    public String bottomText; //底部文字,描述

    /**
     * Only 0 and 1 have names; any other value, such as 5, yields "---".
     */
    public static String getPayChanelString(int channelType){
        switch (channelType){
            case 0:
                return "支付宝";
            case 1:
                return "微信";
            default:
               return "---";
        }
    }

    /**
     * 支付状态（0：待支付，1：支付成功，2：支付失败，3：退款中，4：退款成功，9：支付已撤销，10：支付结果确认中）
     */
    public static String getStatusString(int status){
        // Codes outside the listed ones, such as 5 through 8, give an empty string, so no status
        // label is shown.
        switch (status) {
            case 0:
               return "待支付";
            case 1:
               return "支付成功";
            case 2:
               return "支付失败";
            case 3:
               return "退款中";
            case 4:
               return  "退款成功";
            case 9:
               return "支付已撤销";
            case 10:
               return "支付结果确认中";
            default:
               return "";
        }
    }
}
