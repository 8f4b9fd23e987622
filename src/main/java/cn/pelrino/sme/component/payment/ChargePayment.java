/*
 * Charge payment process that plugs this app's network helper and the library's
 * PaymentStrategyFactory into BasePayment. Initialization, loading display and event tracking are
 * left as no-ops.
 */
package cn.pelrino.sme.component.payment;

import android.app.Activity;

import com.brivovik.payment.BasePayment;
import com.brivovik.payment.interfaces.IPaymentWebHelper;
import com.brivovik.payment.interfaces.OnPaymentFinishListener;
import com.brivovik.payment.strategy.IPaymentStrategyFactory;
import com.brivovik.payment.strategy.PaymentStrategyFactory;

public class ChargePayment extends BasePayment {
    public ChargePayment(Activity activity) {
        super(activity);
    }

    /**
     * Unlike the one-argument constructor, this one also stores a finish listener in the inherited
     * field.
     */
    public ChargePayment(Activity activity, OnPaymentFinishListener onPaymentFinishListener) {
        super(activity);
        this.onPaymentFinishListener = onPaymentFinishListener;
    }
    @Override
    protected void initPayment() {
    }

    /**
     * Each call returns a new ChargePaymentWebHelper, so no helper instance is shared between
     * callers.
     */
    @Override
    public IPaymentWebHelper getPaymentWebHelper() {
        return new ChargePaymentWebHelper();
    }

    @Override
    public IPaymentStrategyFactory getPaymentStrategyFactory() {
        return new PaymentStrategyFactory();
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void trackEvent(String s) {
        if(s != null && !s.isEmpty()) {

        }
    }
}
