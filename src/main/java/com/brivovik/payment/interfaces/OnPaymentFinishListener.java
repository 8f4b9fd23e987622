/*
 * Receives the final GetPaymentStateModel once a payment flow ends.
 */
package com.brivovik.payment.interfaces;

import com.brivovik.payment.model.GetPaymentStateModel;

/**
 * 支付完成回调，state "1" 为已支付
 */
public interface OnPaymentFinishListener {

    void onPaymentFinish(GetPaymentStateModel model);
}
