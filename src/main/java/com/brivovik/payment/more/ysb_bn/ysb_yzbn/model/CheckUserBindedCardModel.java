/*
 * When success is false, url is the page to open; the other strings stay empty until set.
 */
package com.brivovik.payment.more.ysb_bn.ysb_yzbn.model;

import com.eltetor.core.BaseModel;

/**
 * 白条用户签约(实名)查询结果，未签约时打开 url 完成认证
 */
public class CheckUserBindedCardModel extends BaseModel {
    public boolean success;
    public String url = "";
    public String identity = "";
    public String channelId = "";
    public String realName = "";
}
