/*
 * WebChromeClient that keeps the owning activity for subclasses and offers a default file chooser
 * hook that answers every request with no file.
 */
package com.eltetor.baseview.widget.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class BaseWebChromeClient extends WebChromeClient {

    protected Activity mActivity;

    public BaseWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 旧版WebView（5.0以下）选择文件，子类打开选择器；默认不选文件
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Answering null completes the pending request with no selection.
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(null);
        }
    }
}
