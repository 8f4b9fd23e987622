/*
 * A pair of status callbacks: onChanged carries an untyped payRs, and onFailed carries nothing.
 */
package com.brivovik.payment.interfaces;

/**
 * 支付状态变化回调
 */
public interface OnPaymentStatusChangeListener {

    void onChanged(Object payRs);

    void onFailed();
}
