/*
 * Request model for creating a charge payment id, holding the recharge amount, price configuration
 * id and business type.
 */
package cn.pelrino.sme.component.payment.model;

import com.brivovik.payment.model.BaseGetPaymentIdReqModel;

public class RechargeOrderReqModel extends BaseGetPaymentIdReqModel{
    /**
     * Both nested models are created up front, so their fields start at zero rather than being
     * null.
     */
    public RechargeReq rechargeOrderParam = new RechargeReq();
    public RechargeTimeParam rechargeTimeParam = new RechargeTimeParam();
    public int businessType;
}
