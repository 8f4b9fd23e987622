/*
 * Holds the current delivery fee settings as two floats: the merchant's fee and mtFee.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * 商家后台->V店->设置配送费
 * 获取当前的配送费设置
 */
public class GetDeliveryFeeModel extends BaseModel {
    public float deliverFee;//商家设置的配送费
    public float mtFee;//美团物流配送费
}
