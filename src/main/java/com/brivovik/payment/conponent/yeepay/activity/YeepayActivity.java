/*
 * Shows a payment page in a WebView and reports to the caller whether payment succeeded. onCreate
 * reads the pay and callback URLs from the intent, builds the views, stores a false result and
 * then loads the pay URL. YeepayWebViewClient keeps every navigation inside the WebView, switches
 * the stored result to true once a started page's URL contains "success" or the callback URL, and
 * shows each page title in the header.
 */
package com.brivovik.payment.conponent.yeepay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovik.payment.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YeepayActivity extends Activity {
    public static final String INTENT_KEY_URL = "INTENT_KEY_URL";
    public static final String INTENT_KEY_PAY_RESULT = YeepayActivity.class.getSimpleName() + "INTENT_KEY_PAY_RESULT";
    public static final String INTENT_KEY_CALLBACK_URL = "INTENT_KEY_callback_URL";

    private ImageView iv_back;
    private TextView tv_title;
    private WebView wv_payment;
    private TextView tv_close;

    private String callbackUrl = "";
    private String payUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read before setContentView; if reading them fails, a false result has
        // already been set and the activity closes without inflating its layout.
        if (!getIntentParam()) {
            finish();
            return;
        }
        setContentView(R.layout.ysb_payment_webview_activity);
        initView();
        fillData();
    }

    private void fillData() {
        wv_payment.loadUrl(payUrl);
        // Storing false before any navigation means leaving by back, close or the system back key
        // reports failure unless a success page has started loading since.
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_PAY_RESULT, false);
        setResult(Activity.RESULT_OK, intent);
    }

    private void initView() {
        iv_back = (ImageView)findViewById(R.id.iv_payment_web_back);
        tv_title = (TextView)findViewById(R.id.tv_payment_web_title);
        wv_payment = (WebView)findViewById(R.id.wv_payment_web);
        tv_close = (TextView)findViewById(R.id.tv_payment_web_close_text);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        wv_payment.getSettings().setJavaScriptEnabled(true);
        wv_payment.setWebViewClient(new YeepayWebViewClient());
    }

    private boolean getIntentParam() {
        try {
            callbackUrl = getIntent().getStringExtra(INTENT_KEY_CALLBACK_URL);
            payUrl = getIntent().getStringExtra(INTENT_KEY_URL);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.putExtra(INTENT_KEY_PAY_RESULT, false);
            setResult(Activity.RESULT_OK, intent);
            return false;
        }
    }

    public class YeepayWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this same view and returning true keeps redirects inside the
            // activity, so onPageStarted sees every URL the payment flow visits.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Pattern successPattern = Pattern.compile("success");
            Matcher successMatch = successPattern.matcher(url);
            // Pattern.quote makes the callback URL match literally, so characters such as '?' or
            // '.' in it are not read as regex syntax.
            Pattern callbackPattern = Pattern.compile(Pattern.quote(callbackUrl == null ? "" : callbackUrl));
            Matcher callbackMatch = callbackPattern.matcher(url);
            if (successMatch.find() || callbackMatch.find()) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_KEY_PAY_RESULT, true);
                setResult(Activity.RESULT_OK, intent);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            if (title == null) title = "";
            tv_title.setText(title);
            super.onPageFinished(view, url);
        }
    }
}
