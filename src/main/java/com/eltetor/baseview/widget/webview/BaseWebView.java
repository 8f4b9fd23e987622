/*
 * WebView subclass adding no behaviour beyond the two standard constructors, for use from code or
 * XML layouts.
 */
package com.eltetor.baseview.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
