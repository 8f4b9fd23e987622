package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;

/**
 * 生成订单(getPaymentId)请求参数的基类，子类的字段经 toMap() 随请求发送
 */
public class BaseGetPaymentIdReqModel extends BaseModel {
}
