/*
 * Result of ILLAuthPayWebHelper.authPay; payHtml is empty, not null, until set.
 */
package com.brivovik.payment.conponent.lianlian_authpay.model;

import com.eltetor.core.BaseModel;

/**
 * 连连授权支付结果：支付页面 html
 */
public class LLAuthPayModel extends BaseModel {
    public String payHtml = "";
}
