/*
 * Shows an agreement page in a web view. The url extra gets the user token appended and is loaded,
 * and the back button, title and progress bar follow the page. Only http and https links load
 * inside the view: the one custom scheme checked here is handed to the system, and every other
 * scheme is blocked. The view is destroyed together with the activity.
 */
package com.brivovik.payment.more.ysb_quickpass.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltetor.baseview.TITActivity;
import com.eltetor.baseview.widget.webview.BaseWebView;
import com.brivovik.payment.R;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;

public class AgreementActivity extends TITActivity {

    private BaseWebView webview;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_close;

    private LinearLayout webview_navbar;

    public static String URL_EXTRA = "url";

    private String url = "";

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysb_payment_webview_activity);

        getIntentData();
        init();

        webview.loadUrl(url);

        setViews();
    }

    private void getIntentData() {
        url = getIntent().getStringExtra(URL_EXTRA);

        // With no url the activity is finished, but finish() only schedules closing, so onCreate
        // still runs init and loads the empty url.
        if (TextUtils.isEmpty(url)) {
            url = "";
            finish();
            return;
        }
        url = AgreementActivity.urlAddUserToken(url);
    }

    private void init() {
        webview_navbar = findViewById(R.id.webview_navbar);

        iv_back = findViewById(R.id.iv_payment_web_back);
        tv_title = findViewById(R.id.tv_payment_web_title);
        tv_close = findViewById(R.id.tv_payment_web_close_text);
        webview = findViewById(R.id.wv_payment_web);
        progressBar = findViewById(R.id.progressBar);
    }

    private void setViews() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the web history first and closes only when there is none left; the
                // close text always closes.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Extends the default user agent with a suffix that loaded pages can read from the
        // User-Agent header.
        String userAgentString = webview.getSettings().getUserAgentString();
        webview.getSettings().setUserAgentString(userAgentString + " YsbPro/"
                + "0.9alpha1.0.1");

        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler,
                                           SslError error) {
                // Pages with an invalid certificate are not loaded
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();

                // A missing title clears the title bar instead of leaving the previous page's
                // text.
                if (title == null) {
                    title = "";
                }

                tv_title.setText(title);

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the web view load http and https pages itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                // The custom scheme is passed to whichever app handles it. If none exists, the
                // exception is printed and the link is still consumed.
                if (url.startsWith("websupport.pelrino://")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Any other scheme is consumed without loading anything.
                return true;
            }
        };

        webview.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                try {
                    if (progressBar == null) {
                        return;
                    }
                    // The bar hides only at 100 and reappears for any lower value, so each new
                    // page load shows it again.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        webview.setWebChromeClient(webChromeClient);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroyed after super.onDestroy and set to null, so the view's resources are released
        // with the activity.
        webview.destroy();
        webview = null;
    }

    /**
     * Appends the user token as a query parameter, choosing the separator by whether a "?" is
     * already present. For example, "a/b" becomes "a/b?token=T", and "a/b?x=1" becomes
     * "a/b?x=1&token=T".
     */
    public static String urlAddUserToken(String url) {
        String token = "token=" + YSBQuickPassManager.getConfig().getUsertoken();

        if (!url.contains("?")) {
            url += "?" + token;
        } else {
            url += "&" + token;
        }
        return url;
    }
}
