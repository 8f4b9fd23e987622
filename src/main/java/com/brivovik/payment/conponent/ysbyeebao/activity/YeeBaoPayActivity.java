/*
 * WebView page that loads a Yeepay payment URL and tells its caller, through an activity result,
 * whether payment succeeded. The result is set to false when the data is filled in. It is flipped
 * to true as soon as a page starts loading whose URL contains "success" or the callback URL given
 * in the intent. The payment URL and callback URL come from the intent extras read in
 * getIntentParam.
 */
package com.brivovik.payment.conponent.ysbyeebao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovik.payment.baseviews.BaseWebViewActivity;
import com.brivovik.payment.conponent.yeepay.activity.YeepayActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 易宝支付页面
 */
public class YeeBaoPayActivity extends BaseWebViewActivity {
    /**
     * The key is built from YeepayActivity's simple name, giving
     * "YeepayActivityINTENT_KEY_PAY_RESULT"; callers must read the result under this same
     * constant.
     */
    public static final String INTENT_KEY_PAY_RESULT = YeepayActivity.class.getSimpleName() + "INTENT_KEY_PAY_RESULT";
    public static final String INTENT_KEY_URL = "INTENT_KEY_URL";
    public static final String INTENT_KEY_CALLBACK_URL = "INTENT_KEY_callback_URL";
    private String callbackUrl = "";

    @Override
    protected void fillData() {
        super.fillData();
        // Sets the default result to failure; only onPageStarted overrides it with true.
        Intent data = new Intent();
        data.putExtra(INTENT_KEY_PAY_RESULT, false);
        setResult(RESULT_OK, data);
    }

    @Override
    protected void initView() {
        super.initView();
        wv_payment.setWebViewClient(new YeepayWebViewClient());
    }

    public class YeepayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Every navigation is loaded in this same WebView rather than being handed to another
            // app.
            webView.loadUrl(s);
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // Both checks are substring searches: "success" has no special regex characters, and
            // Pattern.quote makes the callback URL literal, so its dots or question marks are not
            // treated as regex. Nothing here sets the result back to false once it is true.
            Pattern successPattern = Pattern.compile("success");
            Matcher successMatcher = successPattern.matcher(url);
            boolean callbackUrlMatched = false;
            if (callbackUrl != null && !callbackUrl.isEmpty()) {
                Pattern callbackUrlPattern = Pattern.compile(Pattern.quote(callbackUrl));
                Matcher callbackUrlMatcher = callbackUrlPattern.matcher(url);
                callbackUrlMatched = callbackUrlMatcher.find();
            }

            if (successMatcher.find() || callbackUrlMatched) {
                Intent data = new Intent();
                data.putExtra(INTENT_KEY_PAY_RESULT, true);
                setResult(RESULT_OK, data);
            }
            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            String title = webView.getTitle();
            // A null title is shown as empty text.
            title = title == null ? "" : title;
            tv_title.setText(title);
            super.onPageFinished(webView, s);

        }
    }

    @Override
    protected boolean getIntentParam() {
        try {
            callbackUrl = getIntent().getStringExtra(INTENT_KEY_CALLBACK_URL);
            payUrl = getIntent().getStringExtra(INTENT_KEY_URL);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Intent data = new Intent();
            data.putExtra(INTENT_KEY_PAY_RESULT, false);
            setResult(RESULT_OK, data);
            return false;
        }
    }
}
