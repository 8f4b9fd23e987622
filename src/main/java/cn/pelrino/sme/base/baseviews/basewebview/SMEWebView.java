/*
 * Configures a BaseWebView right at construction, inflated from layout attributes. Remote
 * debugging of web contents is turned on when DevModeManager.isDefault() returns false. JavaScript
 * is enabled and a marker with a version is appended to the existing user agent, which lets served
 * pages detect this app. Media autoplay, a wide viewport, overview scaling, single-column layout
 * and no zoom finish the page setup.
 */
package cn.pelrino.sme.base.baseviews.basewebview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.eltetor.baseview.widget.webview.BaseWebView;
import com.eltetor.web.serverselector.DevModeManager;

public class SMEWebView extends BaseWebView {

    private static final String USER_AGENT = " zhangdianyi/";

    public SMEWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置开启webview调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setWebContentsDebuggingEnabled is static, so this setting reaches every WebView in
            // the process, not only this one.
            setWebContentsDebuggingEnabled(!DevModeManager.isDefault());
        }

        WebSettings setting = getSettings();
        String old = setting.getUserAgentString();
        setting.setJavaScriptEnabled(true);

        // The suffix starts with a space so it stays a separate token after the system user agent.
        String append = USER_AGENT + "3.6.2";
        setting.setUserAgentString(old + append);

        setting.setMediaPlaybackRequiresUserGesture(false);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setting.setLoadWithOverviewMode(true);
        setting.setSupportZoom(false);
    }
}
