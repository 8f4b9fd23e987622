/*
 * Delivery cost reply. Here deliverFee is a String, while mtFee stays a float.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class GetMerchantDeliveryCostModel extends BaseModel {
    public String deliverFee;//商家设置的配送费
    public float mtFee;
}
