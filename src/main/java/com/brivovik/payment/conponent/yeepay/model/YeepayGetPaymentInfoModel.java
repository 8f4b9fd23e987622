/*
 * Yeepay payment info: the pay page URL and the web callback URL, both empty until set.
 */
package com.brivovik.payment.conponent.yeepay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 易宝支付信息：支付页地址与回调地址
 */
public class YeepayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String payurl = "";
    public String webcallbackurl = "";
}
