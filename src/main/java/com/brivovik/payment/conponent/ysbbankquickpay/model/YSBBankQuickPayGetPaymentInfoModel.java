package com.brivovik.payment.conponent.ysbbankquickpay.model;

import com.brivovik.payment.conponent.easylink.model.EasyLinkGetPaymentInfoModel;

/**
 * 快捷(插件)支付信息：整体以 toJsonString() 作为插件的 upPay.Req，字段与易联插件订单相同
 */
public class YSBBankQuickPayGetPaymentInfoModel extends EasyLinkGetPaymentInfoModel {
}
