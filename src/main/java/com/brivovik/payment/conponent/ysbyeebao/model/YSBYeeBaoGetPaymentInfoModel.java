/*
 * YSB Yeepay payment info: the pay page URL and the web callback URL, both empty until set.
 */
package com.brivovik.payment.conponent.ysbyeebao.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 易宝(YSB)支付信息：支付页地址与回调地址
 */
public class YSBYeeBaoGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String payurl = "";
    public String webcallbackurl = "";
}
