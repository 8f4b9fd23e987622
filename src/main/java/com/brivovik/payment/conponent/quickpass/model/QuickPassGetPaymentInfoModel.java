/*
 * Quick pass payment info holding the amount to pay as a double, 0 until set.
 */
package com.brivovik.payment.conponent.quickpass.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 快捷支付信息：需支付金额
 */
public class QuickPassGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public double needPay;
}
