/*
 * state defaults to "0", so an unset state never reads as paid.
 */
package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;

/**
 * 支付状态结果，state "1" 为已支付
 */
public class GetPaymentStateModel extends BaseModel {
    public String state = "0";
    public int orderid;
    public int businessType;
}
