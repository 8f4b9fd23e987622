/*
 * Keeps every raw entry of the JD Pay form response, so keys with no declared Java field still
 * reach toMap() and the submitted form.
 */
package com.brivovik.payment.conponent.jdpay.model;

import com.brivovik.payment.model.BaseGetPaymentInfoModel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 京东支付信息：服务端返回的是京东收银台的表单字段，全部保留并原样提交
 */
public class JdpayGetPaymentInfoModel extends BaseGetPaymentInfoModel {

    private final LinkedHashMap<String, Object> formParams = new LinkedHashMap<>();

    @Override
    public void setModelByMap(Map map) {
        super.setModelByMap(map);
        // Entries merge into formParams, so repeated calls accumulate keys; a null map adds
        // nothing here.
        if (map != null) formParams.putAll(map);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        // Raw entries overwrite same-named declared fields, so the server's value for a key wins.
        map.putAll(formParams);
        return map;
    }

    /**
     * 不提交给京东的字段：orderid 是客户端挂上的订单号
     */
    public List<String> getHttpExcludeFields() {
        // Passed to JdpayHelper.joinHttpParam so that orderid, which toMap() includes, stays out
        // of the form.
        return Collections.singletonList("orderid");
    }
}
