// Stand-in for the BaoFoo/JuHe SDK's JuHeAliPay (com.juhe.juhesdk), which no registry serves:
// a plain dialog that pays nothing. Asking for the result always reports a cancelled payment
// through ret(json) with retCode and retMsg.
package com.juhe.juhesdk;

import android.app.Activity;
import android.app.Dialog;

public class JuHeAliPay extends Dialog {

    public JuHeAliPay(Activity activity, String tokenId) {
        super(activity);
    }

    protected void ret(String jsonString) {
    }

    public void toGetAliPayResult() {
        ret("{\"retCode\":\"6001\",\"retMsg\":\"支付已取消\"}");
    }
}
