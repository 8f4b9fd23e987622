/*
 * An eagerly created singleton that relays the three payment callbacks to at most one registered
 * listener.
 */
package com.brivovik.payment.conponent.llpay;

import com.brivovik.payment.interfaces.IPaymentStrategy;

public class LLPayManager implements IPaymentStrategy.CallBackListener {
    private static LLPayManager mInstance = new LLPayManager();

    public static LLPayManager getInstance() {
        return mInstance;
    }

    private LLPayManager() {
    }

    /**
     * Setting a new listener replaces the old one, and while this is null, before registration or
     * after release, every callback is dropped.
     */
    private IPaymentStrategy.CallBackListener mListener;

    public void setOnCallBackListener(IPaymentStrategy.CallBackListener listener) {
        this.mListener = listener;
    }

    /**
     * LLPayStrategy.onDestroy calls this so the singleton stops holding the listener.
     */
    public void release() {
        mListener = null;
    }

    @Override
    public void onSuccess(String msg) {
        if (mListener == null) { return; }
        mListener.onSuccess(msg);
    }

    @Override
    public void onFail(IPaymentStrategy.FailCode failCode, String msg) {
        if (mListener == null) { return; }
        mListener.onFail(failCode, msg);
    }

    @Override
    public void onException(Throwable e, String msg) {
        if (mListener == null) { return; }
        mListener.onException(e, msg);
    }
}
