// Stand-in for the ChinaUMS UnifyPay SDK's UnifyPayPlugin (com.chinaums.pppay.unify), which no
// registry serves. There is no pay app to hand the request to, so sendPayRequest opens nothing
// and nothing is paid: the app's state query after onResume finds the order unpaid.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {

    private static UnifyPayPlugin instance;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
    }

    public void clean() {
        instance = null;
    }
}
