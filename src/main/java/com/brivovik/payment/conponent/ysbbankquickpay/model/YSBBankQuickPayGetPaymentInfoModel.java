package com.brivovik.payment.conponent.ysbbankquickpay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 快捷(插件)支付信息：整体以 toJsonString() 作为插件的 upPay.Req，字段与易联插件订单相同
 */
public class YSBBankQuickPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String Version = "";
    public String MerchantId = "";
    public String MerchOrderId = "";
    public String Amount = "";
    public String OrderDesc = "";
    public String TradeTime = "";
    public String Sign = "";
    public String OrderId = "";
}
