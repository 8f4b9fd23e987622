/*
 * Yeepay payment strategy. Once the payment info model arrives, it opens YeeBaoPayActivity for a
 * result, passing the payment URL and the web callback URL taken from the model. The payment id
 * step needs no extra work.
 */
package com.brivovik.payment.conponent.ysbyeebao.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.conponent.ysbyeebao.activity.YeeBaoPayActivity;
import com.brivovik.payment.conponent.ysbyeebao.model.YSBYeeBaoGetPaymentInfoModel;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class YSBYEEBAOPaymentStrategy extends BasePaymentStrategy<YSBYeeBaoGetPaymentInfoModel> {

    /**
     * Request code under which the pay page's result is delivered to the strategy's activity.
     */
    private static final int REQUEST_THIRD_PLATFORM = 1001;

    @Override
    public Class<YSBYeeBaoGetPaymentInfoModel> getPaymentInfoClass() {
        return YSBYeeBaoGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(YSBYeeBaoGetPaymentInfoModel infoModel, Activity activity) {
        try {
            // Any exception while building or starting the intent is passed to the listener with a
            // Yeepay error message; the method returns false either way.
            Intent intent = new Intent(this.activity, YeeBaoPayActivity.class);
            intent.putExtra(YeeBaoPayActivity.INTENT_KEY_URL, infoModel.payurl);
            intent.putExtra(YeeBaoPayActivity.INTENT_KEY_CALLBACK_URL, infoModel.webcallbackurl);
            this.activity.startActivityForResult(intent, REQUEST_THIRD_PLATFORM);
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onException(e, "易宝支付异常");
        }
        return false;
    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel reqModel, int businessType, Activity activity) {
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
