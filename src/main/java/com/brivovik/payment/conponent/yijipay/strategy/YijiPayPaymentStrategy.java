/*
 * Payment strategy for YijiPay whose every override does nothing: it keeps no activity or
 * listener, starts no payment and handles no result.
 */
package com.brivovik.payment.conponent.yijipay.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.conponent.yijipay.model.YijiPayGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.interfaces.IPaymentTracker;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class YijiPayPaymentStrategy extends BasePaymentStrategy<YijiPayGetPaymentInfoModel> {

    @Override
    public void init(Activity activity, IPaymentStrategy.CallBackListener listener) {

    }

    @Override
    public Class<YijiPayGetPaymentInfoModel> getPaymentInfoClass() {
        // Returns null rather than YijiPayGetPaymentInfoModel.class, so this strategy supplies no
        // payment info class.
        return null;
    }

    @Override
    public boolean onAfterGetPaymentInfo(YijiPayGetPaymentInfoModel paymentInfoModel, Activity activity) {
        // Both hooks return false after doing no work, and no listener callback is ever made from
        // this class.
        return false;
    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel reqModel, int businessType, Activity activity) {
        return false;
    }

    @Override
    public void setTracker(IPaymentTracker tracker) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
