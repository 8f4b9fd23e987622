/*
 * Credit application page links from getCreditSupportBank: three agreement URLs and a supported
 * bank image URL, all empty until set.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;

/**
 * 白条申请的协议地址与支持银行图片
 */
public class CreditSpportBankModel extends BaseModel {
    public String ysbCreditUrl = "";
    public String shangmengCreditUrl = "";
    public String fosunCreditUrl = "";
    public String fosunCreditSupportedBankUrl = "";
}
