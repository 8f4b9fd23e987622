/*
 * Alipay channel payment info; orderString is empty, not null, until it is filled.
 */
package com.brivovik.payment.conponent.alipay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 支付宝支付信息：交给 PayTask.payV2 的订单串
 */
public class AlipayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String orderString = "";
}
