/*
 * Balance payment strategy that reads payment info with the base info model, asks the payment
 * manager for the payment state as soon as a payment id is obtained, and takes no further step
 * once payment info arrives.
 */
package com.brivovik.payment.conponent.balance.strategy;

import android.app.Activity;

import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class BalanceStrategy extends BasePaymentStrategy{
    @Override
    public Class getPaymentInfoClass() {
        //用这个拿就行，不用另外定义
        return BaseGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity) {
        // This state query is the only action for this type after the id is obtained.
        PaymentProcessManager.getInstance().getPaymentState();
        return false;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BaseGetPaymentInfoModel result, Activity act) {
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
