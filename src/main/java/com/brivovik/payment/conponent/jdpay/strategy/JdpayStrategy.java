/*
 * Payment strategy that hands a fetched JD payment model to JdpayActivity and turns the activity's
 * boolean result into listener callbacks. onAfterGetPaymentInfo starts the activity for a result.
 * Later, the host's onActivityResult call is routed here and reports success, failure or cancel.
 */
package com.brivovik.payment.conponent.jdpay.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.conponent.jdpay.activity.JdpayActivity;
import com.brivovik.payment.conponent.jdpay.model.JdpayGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.strategy.BasePaymentStrategy;

/**
 * 京东支付支付策略
 */
public class JdpayStrategy extends BasePaymentStrategy<JdpayGetPaymentInfoModel> {
    /**
     * Request code that marks results coming from JdpayActivity. onActivityResult treats any other
     * code as a cancel.
     */
    private static final int REQUEST_THIRD_PLATFORM = 1002;

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onAfterGetPaymentInfo(JdpayGetPaymentInfoModel netModel, Activity activity) {

        try {
            // The intent is built from the inherited this.activity field, not the activity
            // parameter.
            Intent intent = new Intent(this.activity, JdpayActivity.class);
            intent.putExtra(JdpayActivity.INTENT_KEY_PARAMMODEL, netModel);
            this.activity.startActivityForResult(intent, REQUEST_THIRD_PLATFORM);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e, "京东支付异常");
        }
        // The method always returns false, including after launching the activity or reporting an
        // exception.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode != REQUEST_THIRD_PLATFORM) {
                // resultCode is never examined. Only the request code and the boolean extra decide
                // the outcome.
                listener.onFail(IPaymentStrategy.FailCode.CANCEL, "");
                return;
            }
            // A null data intent throws here and is reported through onException, not onFail. A
            // missing extra counts as failure.
            if(data.getBooleanExtra(JdpayActivity.INTENT_KEY_PAY_RESULT, false)){
                listener.onSuccess("京东支付成功");
            }else {
                listener.onFail(IPaymentStrategy.FailCode.FAIL, "京东支付失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onException(e, "京东支付异常");
        }
    }

    @Override
    public Class<JdpayGetPaymentInfoModel> getPaymentInfoClass() {
        return JdpayGetPaymentInfoModel.class;
    }
}
