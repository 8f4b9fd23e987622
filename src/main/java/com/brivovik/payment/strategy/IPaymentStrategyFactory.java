/*
 * Maps a PaymentType to its IPaymentStrategy for an Activity; IPayment.getPaymentStrategyFactory
 * returns this factory.
 */
package com.brivovik.payment.strategy;

import android.app.Activity;

import com.brivovik.payment.constants.PaymentType;
import com.brivovik.payment.interfaces.IPaymentStrategy;

/**
 * 根据支付方式创建支付策略
 */
public interface IPaymentStrategyFactory {

    @SuppressWarnings("rawtypes")
    IPaymentStrategy CreatePaymentStrategy(PaymentType paymentType, Activity activity);
}
