/*
 * Bound card details; isDefault is an int, not a boolean, so callers compare it numerically.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.eltetor.core.BaseModel;

/**
 * 已绑定银行卡的详情
 */
public class BankInfoModel extends BaseModel {
    public String bankcardname = "";
    public String bankcardno = "";
    public String identity = "";
    public String phone = "";
    public int isDefault;
}
