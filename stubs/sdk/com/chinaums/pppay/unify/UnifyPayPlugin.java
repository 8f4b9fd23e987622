// Stand-in for the ChinaUMS UnifyPay SDK's UnifyPayPlugin (com.chinaums.pppay.unify), which no
// registry serves. There is no pay app to hand the request to, so sendPayRequest opens nothing
// and nothing is paid: the app's state query after onResume finds the order unpaid. The last
// request is kept in lastRequest, where a caller can see what would have gone to the pay app.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {

    private static UnifyPayPlugin instance;

    public static UnifyPayRequest lastRequest;

    private UnifyPayPlugin() {
    }

    public static synchronized UnifyPayPlugin getInstance(Context context) {
        if (instance == null) {
            instance = new UnifyPayPlugin();
        }
        return instance;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        lastRequest = request;
    }

    public void clean() {
        instance = null;
    }
}
