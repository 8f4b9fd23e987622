/*
 * orderId is a string here, while payment info models use an int orderid.
 */
package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;

/**
 * 生成订单结果
 */
public class GetPaymentIdModel extends BaseModel {
    public String orderId = "";
}
