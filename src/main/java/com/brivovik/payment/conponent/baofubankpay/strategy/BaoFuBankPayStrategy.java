/*
 * Bank-pay strategy whose info model is BaoFuBankPayGetPaymentInfoModel. After a payment id it
 * switches the payment manager to resume-only mode, and when payment info arrives it passes that
 * model to the manager as a status change. Both hooks return false, and onDestroy does nothing.
 */
package com.brivovik.payment.conponent.baofubankpay.strategy;

import android.app.Activity;

import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.baofubankpay.model.BaoFuBankPayGetPaymentInfoModel;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class BaoFuBankPayStrategy extends BasePaymentStrategy<BaoFuBankPayGetPaymentInfoModel> {
    @Override
    public Class getPaymentInfoClass() {
        return BaoFuBankPayGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity) {
        PaymentProcessManager.getInstance().setResumeOnly(true);
        return false;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BaoFuBankPayGetPaymentInfoModel result, Activity act) {
        PaymentProcessManager.getInstance().notifyPaymentStatusChanged(result);
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
