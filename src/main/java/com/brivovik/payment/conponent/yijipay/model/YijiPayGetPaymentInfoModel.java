package com.brivovik.payment.conponent.yijipay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 易极付支付信息
 */
public class YijiPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
}
