/*
 * Hands a quick-pass payment to YSBQuickPassManager. The business type only arrives in
 * onAfterGetPaymentId, so it is kept in a field and read later in onAfterGetPaymentInfo, which
 * means that call must come first.
 */
package com.brivovik.payment.conponent.quickpass.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.quickpass.model.QuickPassGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.interfaces.OnPaymentFinishListener;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class QuickPassStrategy extends BasePaymentStrategy<QuickPassGetPaymentInfoModel> {

    /**
     * This stays 0 if onAfterGetPaymentInfo runs before onAfterGetPaymentId has stored a value.
     */
    private int businessType;
    @Override
    public void init(Activity activity, IPaymentStrategy.CallBackListener listener) {
        super.init(activity, listener);
    }
    @Override
    public Class<QuickPassGetPaymentInfoModel> getPaymentInfoClass() {
        return QuickPassGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity) {
        this.businessType = businessType;//需要记住这个值
        return true;
    }

    /**
     * The host activity is cast to OnPaymentFinishListener, so it must implement that interface or
     * a ClassCastException is thrown. The order id is passed as a string built by concatenation.
     */
    @Override
    public boolean onAfterGetPaymentInfo(QuickPassGetPaymentInfoModel resp, Activity activity) {
        //需要存储了businesstype
       YSBQuickPassManager.startPay(resp.needPay, businessType, resp.orderid+"", this.activity,
               PaymentProcessManager.getInstance().getPayment().getClass(), (OnPaymentFinishListener) this.activity);
       return false;
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Any activity result, whatever its codes, is reported to the listener as a success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        listener.onSuccess("支付成功");

    }
}
