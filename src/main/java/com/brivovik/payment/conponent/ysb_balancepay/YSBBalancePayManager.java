/*
 * Process-wide holder for the class that performs balance-pay network requests; the class is
 * registered once and a fresh instance is built from it on each request.
 */
package com.brivovik.payment.conponent.ysb_balancepay;

import com.brivovik.payment.conponent.ysb_balancepay.net.IYSBBalancePayWebHelper;

public class YSBBalancePayManager {
    private static YSBBalancePayManager mInstance;
    private YSBBalancePayManager() {

    }

    public static YSBBalancePayManager getInstance() {
        if (mInstance == null) {
            mInstance = new YSBBalancePayManager();
        }
        return mInstance;
    }

    private Class<? extends IYSBBalancePayWebHelper> paymentWebHelperClass;

    /**
     * 设置balancePay网络请求类。该类需要实现 IYSBBalancePayWebHelper
     *
     */
    public void setPaymentWebHelperCls(Class<? extends IYSBBalancePayWebHelper> cls) {
        paymentWebHelperClass = cls;
    }

    public IYSBBalancePayWebHelper getPaymentWebHelper() {
        try {
            if (paymentWebHelperClass == null) return null;
            // Uses the class's no-argument constructor on every call; an unregistered class or any
            // construction failure yields null.
            return paymentWebHelperClass.newInstance();
        } catch (Exception ex) {
            return null;
        }
    }
}
