/*
 * Turns a model's toMap() entries into one URL-encoded form string, taking keys in the map's own
 * iteration order.
 */
package com.brivovik.payment.conponent.jdpay;

import com.eltetor.core.BaseModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 京东支付表单拼接
 */
public class JdpayHelper {

    /**
     * 把model的字段拼成 application/x-www-form-urlencoded 表单，跳过 excludeFields 和空值
     */
    public static String joinHttpParam(BaseModel model, List<String> excludeFields) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : model.toMap().entrySet()) {
            // A null excludeFields skips nothing; null values are dropped, but empty strings stay
            // and give "key=".
            if (entry.getValue() == null || (excludeFields != null && excludeFields.contains(entry.getKey()))) {
                continue;
            }
            // The separator goes only between kept pairs, so an empty or fully skipped map yields
            // an empty string.
            if (sb.length() > 0) sb.append("&");
            // Non-string values go through String.valueOf, so orderid 12 gives "orderid=12", and
            // URLEncoder turns a space into "+".
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }
}
