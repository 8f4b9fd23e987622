/*
 * Holds the price configuration id nested inside RechargeOrderReqModel.
 */
package cn.pelrino.sme.component.payment.model;

import com.eltetor.core.BaseModel;

public class RechargeTimeParam extends BaseModel {
    public int priceConfigId;
}
