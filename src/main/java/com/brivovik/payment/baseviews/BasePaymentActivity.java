/*
 * Gives every payment screen a shared lifecycle around the PaymentProcessManager singleton. In
 * onCreate, the subclass's getPayment() is loaded into the manager, the activity registers as the
 * listener, and it remembers that payment's verify id. The manager then receives activity results
 * and resume events. On destroy, the manager is torn down only if it still holds the payment this
 * activity started.
 */
package com.brivovik.payment.baseviews;

import android.content.Intent;
import android.os.Bundle;

import com.eltetor.baseview.TITActivity;
import com.umeng.socialize.UMShareAPI;
import com.brivovik.payment.BasePayment;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.interfaces.OnPaymentFinishListener;

/**
 * Activity基类
 */
public abstract class BasePaymentActivity extends TITActivity implements OnPaymentFinishListener {

    /**
     * Checked in onDestroy so that an activity whose payment has since been replaced in the
     * singleton does not tear down the newer payment.
     */
    private long paymentId;//当前Activity的支付订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPayment() gives null, and the screen finishes, when the payment cannot be built.
        if (getPayment() == null) {
            return;
        }
        // The manager must hold the payment before the listener is set and the id is read from it.
        PaymentProcessManager.getInstance().init(getPayment());

        PaymentProcessManager.getInstance().setOnPaymentListener(this);//设置支付流程监听器

        paymentId = getPayment().getPaymentVerifyId();//记录当前Activity的支付


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getPayment()!=null) {
            PaymentProcessManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        // Share results are forwarded whether or not a payment exists.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getPayment()!=null) {
            PaymentProcessManager.getInstance().onResume();
        }
    }

    @Override
    protected void onDestroy() {

        // Any exception is caught so that super.onDestroy always runs.
        try {
            if (getPayment()!=null && PaymentProcessManager.getInstance().getPayment()!=null) {
                // If another activity has since called init with its own payment, the ids differ
                // and the manager is left intact.
                if (PaymentProcessManager.getInstance().getPayment().getPaymentVerifyId() == paymentId) {//处理同一个Activity的支付回调
                    PaymentProcessManager.getInstance().onDestroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        super.onDestroy();

    }

    /**
     * 内部调用，获取当前支付的payment
     * @return
     */
    protected abstract BasePayment getPayment();
}
