/*
 * Calls SMEJavaScriptInterface the way a page reaches it as window.Android, passing the JSON
 * strings a page sends. The tests check the effects: toasts, started activities, the web screen
 * finishing, and EventBus posts. setUp opens the web screen on the server's import page and takes
 * the interface registered under "Android" from the shadow web view. It then registers this test
 * on the default EventBus, and tearDown unregisters it so a later bus does not keep this object.
 * The two subscriber methods add the import and refresh events to events in the order they arrive.
 */
package cn.pelrino.sme.base.baseviews.basewebview.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;
import cn.pelrino.sme.eventbus.model.CommodityRefreshEvent;
import cn.pelrino.sme.eventbus.model.ImportResultSuccessEvent;

/** The page's calls into window.Android, made as the page would make them. */
@RunWith(RobolectricTestRunner.class)
public class SMEJavaScriptInterfaceTest {

    private final List<Object> events = new ArrayList<>();
    private SMEWebViewActivity web;
    private SMEJavaScriptInterface android;

    @Before
    public void setUp() {
        Backend.logIn("13900000001");
        web = Robolectric.buildActivity(SMEWebViewActivity.class,
                new Intent().putExtra("url", Backend.server().baseUrl() + "web/import")).setup().get();
        // Taken from ShadowWebView's registered interfaces; the cast fails if the object under
        // "Android" is of another type.
        android = (SMEJavaScriptInterface) shadowOf((WebView) web.findViewById(R.id.sme_webview_activity_webview)).getJavascriptInterface("Android");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void on(ImportResultSuccessEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(CommodityRefreshEvent e) {
        events.add(e);
    }

    @Test
    public void pageToastsOpensAPageAndClosesItself() {
        android.showToast("{\"text\":\"已提交\"}");
        assertEquals("已提交", ShadowToast.getTextOfLatestToast());

        android.openNewWebView("{\"url\":\"https://h5.example/next\"}");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(SMEWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.example/next", next.getStringExtra("url"));

        android.closeWebview("{}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void importResultsReachTheOcrScreens() {
        // Type 1 posts ImportResultSuccessEvent and leaves the screen open.
        android.importResult("{\"type\":1}");
        assertTrue(events.get(0) instanceof ImportResultSuccessEvent);
        assertFalse(web.isFinishing());

        // Type 2 finishes the screen without posting, so the list still holds one event.
        android.importResult("{\"type\":2}");
        assertEquals(1, events.size());
        assertTrue(web.isFinishing());

        android.refreshImportData("{}");
        assertTrue(events.get(1) instanceof CommodityRefreshEvent);
    }

    @Test
    public void importPayTakesAmountsAsTextOrNumbersButNeedsANumericPriceConfig() {
        // priceConfigId is a number while the other fields are strings; "98.5" arrives as the
        // float 98.5 and "9" as the int 9.
        android.importPay("{\"priceConfigId\":11,\"businessType\":\"5\",\"rechargeAmount\":\"98.5\",\"payType\":\"9\"}");
        Intent charge = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(ChargePaymentActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("5", charge.getStringExtra(ChargePaymentActivity.EXTRA_BUSINESS_TYPE));
        assertEquals(98.5f, charge.getFloatExtra(ChargePaymentActivity.EXTRA_NEED_PAY, 0), 0.001);
        assertEquals(9, charge.getIntExtra(ChargePaymentActivity.EXTRA_PAY_TYPE, -1));

        // The same call with priceConfigId as the string "11" starts nothing, even though the
        // other fields are now numbers.
        android.importPay("{\"priceConfigId\":\"11\",\"businessType\":5,\"rechargeAmount\":98.5,\"payType\":9}");
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void inquiryPayTakesAmountsAsNumbersAndIgnoresAMissingOne() {
        // A numeric amount of 30 reaches the payment screen as 30f, and a numeric payType of 9 as
        // 9.
        android.inquiryPay("{\"businessType\":\"7\",\"rechargeAmount\":30,\"payType\":9}");
        Intent charge = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(ChargePaymentActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(30f, charge.getFloatExtra(ChargePaymentActivity.EXTRA_NEED_PAY, 0), 0.001);
        assertEquals(9, charge.getIntExtra(ChargePaymentActivity.EXTRA_PAY_TYPE, -1));

        // With no rechargeAmount, nothing is started.
        android.inquiryPay("{\"businessType\":\"7\",\"payType\":\"9\"}");
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }
}
