/*
 * Holds the captchaId that getBQVerifyCode returns, for BQBankcardModel.captchaId.
 */
package com.brivovik.payment.more.ysb_bn.ysb_bqbn.model;

import com.eltetor.core.BaseModel;

/**
 * 换卡验证码结果
 */
public class BQVerifyCodeModel extends BaseModel {
    public String captchaId = "";
}
