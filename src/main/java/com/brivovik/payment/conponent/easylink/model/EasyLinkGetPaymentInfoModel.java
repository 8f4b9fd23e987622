/*
 * EasyLink plugin order fields, all strings defaulting to empty;
 * YSBBankQuickPayGetPaymentInfoModel extends this class, so changing a field here changes that
 * order too.
 */
package com.brivovik.payment.conponent.easylink.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 易联支付信息：组成插件的 upPay.Req
 */
public class EasyLinkGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String Version = "";
    public String MerchantId = "";
    public String MerchOrderId = "";
    public String Amount = "";
    public String OrderDesc = "";
    public String TradeTime = "";
    public String Sign = "";
    public String OrderId = "";
}
