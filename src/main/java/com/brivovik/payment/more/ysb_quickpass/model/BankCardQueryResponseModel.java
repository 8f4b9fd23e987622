/*
 * Card lookup result that also serves as the selected card; the card type comes both as cardType
 * text and as cardTypeInt, and hasBindBaoFoo flags BaoFu binding.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.eltetor.core.BaseModel;

/**
 * 银行卡查询结果(卡号所属银行、卡类型、限额)，也用作当前所选银行卡
 */
public class BankCardQueryResponseModel extends BaseModel {
    public String bankcardno = "";
    public String bankname = "";
    public String banklogo = "";
    public String cardType = "";
    public String quotaSpecification = "";
    public String card_owner = "";
    public String phone = "";
    public int cardId;
    public int cardTypeInt;
    public boolean hasBindBaoFoo;
}
