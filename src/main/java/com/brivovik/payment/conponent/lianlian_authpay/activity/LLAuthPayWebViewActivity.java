/*
 * Renders the LianLian payment HTML passed in the intent inside the WebView inherited from
 * BaseWebViewActivity. getIntentParam stores the string, and fillData loads it as an inline
 * document.
 */
package com.brivovik.payment.conponent.lianlian_authpay.activity;

import com.brivovik.payment.baseviews.BaseWebViewActivity;

public class LLAuthPayWebViewActivity extends BaseWebViewActivity{
    public static final String INTENT_WEBVIEW_HTML = "web_html";

    /**
     * Starts empty. If the extra is absent, getStringExtra returns null, and that null replaces
     * the empty string.
     */
    private String htmlStr = "";

    @Override
    protected boolean getIntentParam() {
        try {
            htmlStr = getIntent().getStringExtra(INTENT_WEBVIEW_HTML);
            // Returns true whenever no exception occurs, even when the extra was missing.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void fillData() {
        // A null base URL makes the WebView use about:blank as the base. Relative links in the
        // HTML then do not resolve against any server.
        wv_payment.loadDataWithBaseURL(null, htmlStr, "text/html", "UTF-8", null);
    }
}
