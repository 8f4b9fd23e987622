/*
 * BaoFu bank card payment result; isSmsCodeError is false unless set.
 */
package com.brivovik.payment.conponent.baofubankpay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 宝付银行卡支付结果：短信验证码是否错误
 */
public class BaoFuBankPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public boolean isSmsCodeError;
}
