/*
 * Handles the authorised-pay path: it names its response model class, then stamps the fetched
 * payment info with the business type and order id of the payment currently held by
 * PaymentProcessManager and opens the bank-card screen through LianLianAuthPayHelper. It holds
 * nothing to release, so onDestroy does nothing.
 */
package com.brivovik.payment.conponent.lianlian_authpay.strategy;

import android.app.Activity;

import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.lianlian_authpay.LianLianAuthPayHelper;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayGetPaymentInfoModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class LianLianAuthPayStrategy extends BasePaymentStrategy {

    @SuppressWarnings("rawtypes")
    @Override
    public Class getPaymentInfoClass() {
        return LLAuthPayGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BaseGetPaymentInfoModel resp, Activity activity) {
        // The cast assumes resp is the class returned by getPaymentInfoClass; any other model
        // throws ClassCastException here.
        LLAuthPayGetPaymentInfoModel payinfo = (LLAuthPayGetPaymentInfoModel) resp;
        payinfo.businessType = PaymentProcessManager.getInstance().getPayment().getBusinessType();
        payinfo.orderId      = PaymentProcessManager.getInstance().getPayment().getOrderId();
        LianLianAuthPayHelper.enterBankCardActivity(this.activity, payinfo);
        return false;
    }

    @Override
    public void onDestroy() {
    }

}
