/*
 * BaoFu aggregated payment info; tokenId is empty, not null, until set.
 */
package com.brivovik.payment.conponent.baofupay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 宝付聚合支付宝支付信息
 */
public class BaoFuPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String tokenId = "";
}
