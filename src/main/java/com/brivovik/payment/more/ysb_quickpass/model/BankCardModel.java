/*
 * A bound or selected bank card with two separate int IDs, id and bankCardId, plus string display
 * fields that start empty.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.eltetor.core.BaseModel;

/**
 * 已绑定(或选中)的银行卡
 */
public class BankCardModel extends BaseModel {
    public int id;
    public int bankCardId;
    public String bankname = "";
    public String banklogo = "";
    public String cardtypeword = "";
    public String bankcardTailNo = "";
    public String holderName = "";
    public String limination = "";
}
