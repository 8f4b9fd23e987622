/*
 * A web view screen that, when the charge payment screen returns, reports the payment outcome to
 * the page through the JavaScript interface it inherits from SMEWebViewActivity.
 */
package cn.pelrino.sme.component.onlineinquiry.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;

public class OnlineInquiryActivity extends SMEWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying ChargePaymentActivity's request code are handled. RESULT_OK sends
        // paymentCode true and any other result code sends false, both to the callback held in
        // webParam.
        if (requestCode == ChargePaymentActivity.Req_CODE) {
            if (resultCode == RESULT_OK) {
                smeJavaScriptInterface.sendCallback(smeJavaScriptInterface.webParam,"{ paymentCode :true}");
            } else {
                smeJavaScriptInterface.sendCallback(smeJavaScriptInterface.webParam,"{ paymentCode :false}");
            }
        }
    }
}
