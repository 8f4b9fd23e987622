/*
 * WeChat payment info with one string per PayReq parameter, each empty until set; timestamp is a
 * string here too.
 */
package com.brivovik.payment.conponent.wechat.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 微信支付信息：组成 PayReq 的各项参数
 */
public class WechatGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public String appid = "";
    public String partnerid = "";
    public String prepayid = "";
    public String packageValue = "";
    public String noncestr = "";
    public String timestamp = "";
    public String sign = "";
}
