/*
 * Wraps the map returned by an Alipay payV2 call, copying its three known keys into public fields.
 */
package com.brivovik.payment.conponent.alipay.model;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果的包装：resultStatus 为结果码，result 为结果内容，memo 为说明
 */
public class PayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and a key missing from a non-null map also
        // gives null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }
}
