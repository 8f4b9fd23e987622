/*
 * BQ repay card form; getBQVerifyCode takes it and returns the captchaId, and this same model type
 * goes to changeBaoCreditpayCard with captchaId and verifyCode set.
 */
package com.brivovik.payment.more.ysb_bn.ysb_bqbn.model;

import com.eltetor.core.BaseModel;

/**
 * 白条还款银行卡信息
 */
public class BQBankcardModel extends BaseModel {
    public String idno = "";
    public String name = "";
    public String bankName = "";
    public String cardNo = "";
    public String phone = "";
    public String captchaId = "";
    public String verifyCode = "";
}
