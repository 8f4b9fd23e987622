/*
 * Holds the recharge amount nested inside RechargeOrderReqModel.
 */
package cn.pelrino.sme.component.payment.model;

import com.eltetor.core.BaseModel;

public class RechargeReq extends BaseModel {
    public float rechargeAmount;
}
