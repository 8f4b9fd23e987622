/*
 * Calls two fixed page functions through evaluateJavascript and turns each result into a
 * BaseJScallbackModel for the given listener. The page must define those functions, and the result
 * arrives asynchronously as a JSON string.
 */
package cn.pelrino.sme.base.baseviews.basewebview.utils;

import android.webkit.WebView;

import cn.pelrino.sme.base.baseviews.basewebview.model.BaseJScallbackModel;

public class SMENativeCallJS {
    private WebView mWebView;

    public SMENativeCallJS(WebView webView) {
        mWebView = webView;
    }

    public void AppCallJs_CloseButtonControl(final OnJSCallbackListener listener) {
        //Natvie调用JS函数
        mWebView.evaluateJavascript("javascript: AppCallJs_CloseButtonControl()", value -> SMENativeCallJS.this.setCallback(listener,value));
    }

    public void AppCallJs_ReturnBackControl(final OnJSCallbackListener listener) {
        //Natvie调用JS函数
        mWebView.evaluateJavascript("javascript: AppCallJs_ReturnBackControl()", value -> SMENativeCallJS.this.setCallback(listener,value));
    }

    /**提供JS回调的方法：
     * @param listener
     * @param value
     */
    private void setCallback(OnJSCallbackListener listener,String value){
        //返回结果
        BaseJScallbackModel baseJScallbackModel = new BaseJScallbackModel();
        // The listener must be non-null; it is called once per evaluation with the parsed model.
        baseJScallbackModel.setModelByJson(value);
        listener.onCallback(baseJScallbackModel);
    }

    public interface OnJSCallbackListener {
        void onCallback(BaseJScallbackModel value);
    }
}
