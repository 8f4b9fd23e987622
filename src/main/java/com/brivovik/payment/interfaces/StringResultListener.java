/*
 * Single-string callback that the credit net helpers use for protocol URLs and switch values.
 */
package com.brivovik.payment.interfaces;

/**
 * 返回单个字符串结果的回调
 */
public interface StringResultListener {

    void onResult(String value);
}
