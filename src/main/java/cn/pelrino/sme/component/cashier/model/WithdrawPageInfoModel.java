/*
 * Holds the bank card details shown on the withdrawal page, plus a phone number.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

/**
 * 提现信息表
 */

public class WithdrawPageInfoModel extends BaseModel {

    public String bankLogo ;
    public String bankCardTailNumber ;
    public String bankCardTypeName ;
    public String bankName ;
    public String phone ;
}
