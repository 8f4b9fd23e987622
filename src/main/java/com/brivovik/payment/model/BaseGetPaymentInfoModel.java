/*
 * Common base of every channel's payment info model; orderid is an int and defaults to 0.
 */
package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;

/**
 * 各支付渠道支付信息model的基类，orderid 由 PaymentProcessManager 挂上
 */
public class BaseGetPaymentInfoModel extends BaseModel {
    public int orderid;
}
