/*
 * Web screen for the cashier application flow, opened by CashierManager.enterApply with an http or
 * https url that the base web activity loads. After base setup it exposes a bridge object to page
 * script under the name "Android". Through this bridge the page can ask for a location picker,
 * whose choice is sent back through a callback name the page supplies, or it can close the screen.
 */
package cn.pelrino.sme.component.cashier.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.base.baseviews.locationselector.LocationSelectorView;

/**
 * 收款申请WebView
 */
public class ApplyWebViewActivity extends SMEWebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page script reaches the bridge methods as window.Android.uploadLocation(...) and
        // window.Android.confirmCashier(...).
        webView.addJavascriptInterface(new ApplyCashierJSInterface(this, webView), "Android");
    }


    class ApplyCashierJSInterface extends SMEJavaScriptInterface {

        ApplyCashierJSInterface(Context context, WebView webview) {
            super(context, webview);
        }

        @JavascriptInterface
        public void uploadLocation(final String callback) {
            Log.e("location", callback);
            try {
                // Methods marked @JavascriptInterface run on a WebView background thread, so
                // showing the picker fragment has to be posted to the UI thread.
                ApplyWebViewActivity.this.runOnUiThread(() -> {
                    LocationSelectorView locationSelectorView = LocationSelectorView.newInstance(3, true);
                    locationSelectorView.show(ApplyWebViewActivity.this.getSupportFragmentManager(),
                            ApplyWebViewActivity.this.getString(R.string.join_store_location));
                    // When the user picks a location, the chosen model is serialized to JSON and
                    // passed back to the page under the callback name it supplied.
                    locationSelectorView.setOnLocationSelectedListener((ids, index, model) -> {
                        sendCallback(callback, model.toJsonString());
                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void confirmCashier(final String callback) {
            // Closes the web screen and returns to whatever started it.
            ApplyWebViewActivity.this.finish();
        }
    }
}
