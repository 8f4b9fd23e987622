/*
 * Opens SMEWebViewActivity with the URL in the "url" extra, the same key openNewWebView uses.
 */
package cn.pelrino.sme.base.baseviews.basewebview;

import android.content.Context;
import android.content.Intent;

public class WebViewManager {
    public static void enterWebViewActivity(Context context, String url) {
        Intent intent = new Intent(context, SMEWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
