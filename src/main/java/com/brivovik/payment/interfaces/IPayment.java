/*
 * Binds a concrete payment's network layer, strategy factory and loading indicator, so the shared
 * payment code can drive any payment through one type.
 */
package com.brivovik.payment.interfaces;

import com.brivovik.payment.strategy.IPaymentStrategyFactory;

/**
 * What a concrete payment supplies to the engine: its web helper, its strategy factory and its
 * loading indicator.
 */
public interface IPayment {

    IPaymentWebHelper getPaymentWebHelper();

    IPaymentStrategyFactory getPaymentStrategyFactory();

    void showLoading();

    void hideLoading();
}
