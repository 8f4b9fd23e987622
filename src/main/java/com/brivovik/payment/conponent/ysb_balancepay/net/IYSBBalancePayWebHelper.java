/*
 * Balance payment call keyed by businessType and orderId; its listener is raw, so the results are
 * untyped.
 */
package com.brivovik.payment.conponent.ysb_balancepay.net;

import com.eltetor.web.IModelResultListener;

/**
 * 余额(第三方)支付的net层，由宿主app实现（实现类需有public无参构造函数）
 */
public interface IYSBBalancePayWebHelper {

    void balancePay(int businessType, int orderId, IModelResultListener listener);
}
