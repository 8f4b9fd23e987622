/*
 * LianLian pay target URL and post body, both empty, not null, until set.
 */
package com.brivovik.payment.conponent.llpay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 连连支付信息：提交地址与表单内容
 */
public class LLPayGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String payUrl = "";
    public String postData = "";
}
