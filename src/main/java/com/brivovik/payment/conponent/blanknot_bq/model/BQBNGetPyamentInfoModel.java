/*
 * BQ credit payment info; fcr is an untyped map, null until filled, which
 * IBQPaymentWebHelper.useBaoqianCreditpay takes.
 */
package com.brivovik.payment.conponent.blanknot_bq.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

import java.util.Map;

/**
 * 白条(BQ)支付信息：fcr 为授信结果，原样交回服务端完成支付
 */
public class BQBNGetPyamentInfoModel extends BaseGetPaymentInfoModel {
    public Map<String, Object> fcr;
}
