/*
 * Payment network layer: getPaymentId creates an order, getPaymentInfo parses a channel's info
 * into the model class passed as tClass, and getPaymentState looks an order up by ID.
 */
package com.brivovik.payment.interfaces;

import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.model.GetPaymentIdModel;
import com.brivovik.payment.model.GetPaymentStateModel;

import java.util.Map;

/**
 * 支付网络接口：生成订单、获取支付信息、查询支付状态
 */
public interface IPaymentWebHelper {

    /**
     * The orderId string in the resulting GetPaymentIdModel is the ID that getPaymentState takes
     * later.
     */
    void getPaymentId(int businessType, String payType, BaseGetPaymentIdReqModel param, IModelResultListener<GetPaymentIdModel> listener);

    <T extends BaseGetPaymentInfoModel> void getPaymentInfo(Map param, Class<T> tClass, IModelResultListener<T> listener);

    /**
     * Takes the orderId string from GetPaymentIdModel; isPay is passed as a string, not a boolean.
     */
    void getPaymentState(String orderId, int businessType, String isPay, IModelResultListener<GetPaymentStateModel> listener);
}
