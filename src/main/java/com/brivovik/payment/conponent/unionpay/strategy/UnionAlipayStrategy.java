/*
 * Sends an Alipay payment through the UnifyPay plugin, using the request string from the fetched
 * model, and cleans the plugin up when the strategy is destroyed.
 */
package com.brivovik.payment.conponent.unionpay.strategy;

import android.app.Activity;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.eltetor.common.logger.LogUtil;
import com.brivovik.payment.conponent.unionpay.model.UnionGetPaymentInfoModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class UnionAlipayStrategy extends BasePaymentStrategy<UnionGetPaymentInfoModel> {

    @Override
    public Class<UnionGetPaymentInfoModel> getPaymentInfoClass() {
        return UnionGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(UnionGetPaymentInfoModel resp, Activity activity) {
        // Any exception while building or sending the request goes to listener.onException instead
        // of propagating; this method itself never reports success.
        try {
            UnifyPayPlugin unifyPayPlugin = UnifyPayPlugin.getInstance(activity);
            UnifyPayRequest payRequest = new UnifyPayRequest();
            //02:支付宝
            payRequest.payChannel = "02";
            payRequest.payData = resp.appPayRequest;
            unifyPayPlugin.sendPayRequest(payRequest);
        } catch (Exception e) {
            listener.onException(e, "银联支付宝支付异常");
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // Failures in clean are only logged, so destruction carries on.
        try {
            UnifyPayPlugin.getInstance(activity).clean();
        } catch (Exception e) {
            LogUtil.LogMsg(getClass(), e.getMessage());
        }
    }
}
