/*
 * Payment analytics hook taking one event name string per call.
 */
package com.brivovik.payment.interfaces;

/**
 * 支付埋点事件接口
 */
public interface IPaymentTracker {

    void trackEvent(String event);
}
