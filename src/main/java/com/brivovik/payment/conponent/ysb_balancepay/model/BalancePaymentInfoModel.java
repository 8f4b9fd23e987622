/*
 * Balance pay amounts as doubles, all 0 until set: usable, due, and left after paying.
 */
package com.brivovik.payment.conponent.ysb_balancepay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 余额(第三方)支付信息：可用余额、需付金额、支付后剩余
 */
public class BalancePaymentInfoModel extends BaseGetPaymentInfoModel {
    public double availAmount;
    public double orderPrice;
    public double balance;
}
