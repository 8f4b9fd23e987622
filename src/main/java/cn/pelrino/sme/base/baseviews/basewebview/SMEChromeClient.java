/*
 * Forwards WebView title and load-progress callbacks to a WebEventBus as WebEvent objects, adding
 * them on top of the base client's own handling. Events go only to the bus given through
 * setEventBus, so setEventBus has to be called before the WebView starts reporting.
 * FILECHOOSER_RESULTCODE is the request code that the hosting activity's file chooser uses and
 * later checks for.
 */
package cn.pelrino.sme.base.baseviews.basewebview;

import android.app.Activity;
import android.webkit.WebView;

import cn.pelrino.sme.base.baseviews.basewebview.eventbus.WebEvent;
import cn.pelrino.sme.base.baseviews.basewebview.eventbus.WebEventBus;

import com.eltetor.baseview.widget.webview.BaseWebChromeClient;

public class SMEChromeClient extends BaseWebChromeClient {

    /**
     * Shared with the activity that watches it; it stays null until setEventBus is called.
     */
    private WebEventBus webEventBus;
    public static final int FILECHOOSER_RESULTCODE = 1;

    public SMEChromeClient(Activity activity) {
        super(activity);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Event type 1 carries the new title, and watchers switch on that number to update their
        // UI.
        WebEvent webEvent = new WebEvent();
        // 1: 页面标题
        webEvent.eventType = 1;
        webEvent.setTitle(title);
        webEventBus.notify2AllWatchers(webEvent);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // 99 is taken as the finish line, so pages that report 99 or 100 both count as loaded.
        // WebView may report progress at or above 99 more than once, so watchers may get several
        // type 2 events for one page.
        if (newProgress >= 99) {
            WebEvent webEvent = new WebEvent();
            // 2: 页面加载完成
            webEvent.eventType = 2;
            webEventBus.notify2AllWatchers(webEvent);
        }
    }

    /**
     * Returns this so construction and wiring fit in one expression, as in setWebChromeClient(new
     * SMEChromeClient(a).setEventBus(bus)).
     */
    public SMEChromeClient setEventBus(WebEventBus eventBus) {
        this.webEventBus = eventBus;
        return this;
    }

}
