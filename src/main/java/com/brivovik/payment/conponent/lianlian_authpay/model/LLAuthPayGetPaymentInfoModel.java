/*
 * LianLian auth pay input handed to ILLAuthPayWebHelper.authPay; the strings default to empty, and
 * businessType and orderId default to 0.
 */
package com.brivovik.payment.conponent.lianlian_authpay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 连连授权支付信息：持卡人信息与支持银行图片，并带上业务类型和订单号
 */
public class LLAuthPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String bankCardName = "";
    public String identity = "";
    public String bankCardNo = "";
    public String bankListOfLlAuthPay = "";
    public int businessType;
    public int orderId;
}
