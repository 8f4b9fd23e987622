/*
 * Holds the withdrawable balance, defaulting to 0.0.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

/**
 * 提现界面信息
 */

public class WithdrawBalanceModel extends BaseModel {

    public double balance = 0.0;    //  可提现金额
}
