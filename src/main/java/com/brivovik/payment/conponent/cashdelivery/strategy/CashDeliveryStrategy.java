/*
 * A strategy for cash on delivery, with no in-app payment step. After the payment id is obtained,
 * it only calls getPaymentState and discards the return value. When the plain base info model
 * arrives, it reports success at once.
 */
package com.brivovik.payment.conponent.cashdelivery.strategy;

import android.app.Activity;

import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class CashDeliveryStrategy extends BasePaymentStrategy<BaseGetPaymentInfoModel> {
    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel baseGetPaymentIdReqModel, int businessType, Activity activity) {
        PaymentProcessManager.getInstance().getPaymentState();
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Class getPaymentInfoClass() {
        return BaseGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BaseGetPaymentInfoModel getPaymentInfoModel, Activity activity) {
        // Success is sent with an empty message and without any further network call.
        listener.onSuccess("");
        return false;
    }
}
