/*
 * Gives payment strategies shared default behaviour: init stores the host activity and callback
 * listener, setTracker stores a tracker, and the remaining lifecycle hooks are no-ops or return
 * fixed defaults. Subclasses override only the hooks they need, and init must run before anything
 * reads activity or listener.
 */
package com.brivovik.payment.strategy;

import android.app.Activity;
import android.content.Intent;

import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.interfaces.IPaymentTracker;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 支付策略抽象类,对一些通用的方法做了实现
 */
public abstract class BasePaymentStrategy<T extends BaseGetPaymentInfoModel> implements IPaymentStrategy<T>, Serializable {
    protected Activity activity;

    public CallBackListener listener;

    public IPaymentTracker tracker;

    public boolean isSharePay = false;
    @Override
    public void init(Activity activity, CallBackListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel model, int businessType, Activity activity) {
        return true;
    }

    @Override
    public void setTracker(IPaymentTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public HashMap<String, Object> getPaymentInfoParams(Object parameter) {
        // Returns null unless a subclass overrides it, so callers of the base version get no
        // parameter map.
        return null;
    }
}
