/*
 * Holds the order id returned after a withdrawal request.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

/**
 * 提现返回数据
 *
 */
public class WithdrawOutModel extends BaseModel{
    public int orderId;
}
