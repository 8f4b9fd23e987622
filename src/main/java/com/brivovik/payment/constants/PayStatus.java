/*
 * Stages of a payment, from not started through paying to its outcome.
 */
package com.brivovik.payment.constants;

public enum PayStatus {
    NOSTART,//准备中
    PAYING,//进行中
    SUCCESS, //支付成功
    FAIL,//支付失败
    FINISH//支付完成
}
