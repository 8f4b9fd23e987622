/*
 * Huabei installment payment info; orderString is empty, not null, until set.
 */
package com.brivovik.payment.conponent.huabei.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 花呗分期支付信息：交给 PayTask.payV2 的订单串
 */
public class AntCreditInstallmentPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String orderString = "";
}
