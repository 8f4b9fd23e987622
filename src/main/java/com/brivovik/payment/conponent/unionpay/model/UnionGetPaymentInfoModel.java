/*
 * UnionPay payment info; appPayRequest is the payload string, empty until set.
 */
package com.brivovik.payment.conponent.unionpay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 银联商务(支付宝渠道)支付信息：交给 UnifyPayRequest.payData
 */
public class UnionGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String appPayRequest = "";
}
