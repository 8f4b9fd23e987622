/*
 * Request passed between quick pay pages; orderId is a string, needPay a double, and
 * getPaymentIdReqModel and cardModel stay null until set.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.eltetor.core.BaseModel;

/**
 * 快捷支付页面之间传递的支付请求：订单、金额、所选银行卡
 */
public class QuickPayReqModel extends BaseModel {
    public int businessType;
    public int fastPayType;
    public double needPay;
    public String orderId = "";
    public String inputted_cardNum = "";
    public BaseGetPaymentIdReqModel getPaymentIdReqModel;
    public BankCardQueryResponseModel cardModel;
}
