/*
 * Host-implemented LianLian auth pay call: it takes the payment info model and delivers an
 * LLAuthPayModel holding the pay page through the listener.
 */
package com.brivovik.payment.conponent.lianlian_authpay.net;

import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayGetPaymentInfoModel;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayModel;

/**
 * 连连授权支付的net层，由宿主app实现
 */
public interface ILLAuthPayWebHelper {

    void authPay(LLAuthPayGetPaymentInfoModel paymentInfoModel, IModelResultListener<LLAuthPayModel> listener);
}
