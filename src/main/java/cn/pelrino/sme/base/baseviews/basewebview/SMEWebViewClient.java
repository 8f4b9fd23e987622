/*
 * Web view client that, on every navigation attempt, publishes the current page title on a
 * WebEventBus, lets the WebView itself load only http and https links, and logs load and
 * certificate errors. setEventBus returns this for chaining and must be called before the first
 * navigation, because shouldOverrideUrlLoading uses the bus without a null check. Both error
 * callbacks keep the base behaviour and only add a log line.
 */
package cn.pelrino.sme.base.baseviews.basewebview;

import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.pelrino.sme.base.baseviews.basewebview.eventbus.WebEvent;
import cn.pelrino.sme.base.baseviews.basewebview.eventbus.WebEventBus;

import com.eltetor.common.logger.LogUtil;

public class SMEWebViewClient extends WebViewClient {
    private WebEventBus webEventBus;

    public SMEWebViewClient setEventBus(WebEventBus eventBus){
        webEventBus = eventBus;
        return this;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        WebEvent e = new WebEvent();
        e.setTitle(view.getTitle());
        // The title here and the URL logged below belong to the page still shown, not to the
        // request's target.
        webEventBus.notify2AllWatchers(e);

        LogUtil.LogMsg(getClass(), "shouldOverrideUrlLoading() " + view.getUrl());

        // False lets the WebView load an http or https URL itself; any other scheme returns true
        // and is loaded nowhere.
        if(request.getUrl().toString().startsWith("http:") || request.getUrl().toString().startsWith("https:") ) {
            return false;
        }
        return true;
    }

    /**
     * 6.0以上需要实现这个方法
     * @param view
     * @param request
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Log.e("webview error",error.getErrorCode()+"|"+error.getDescription()+"|"+request.getUrl());
        }

    }

    /**
     * 6.0以下
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Log.e("webview error",errorCode+"|"+description+"|"+failingUrl);

    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base implementation cancels the load, so a certificate error stops the page after
        // being logged.
        super.onReceivedSslError(view, handler, error);
        Log.e("webview ssl error",error.toString());
    }
}
