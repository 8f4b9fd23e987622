/*
 * Tests the app's vendor push handling under Robolectric against the in-process backend. It covers
 * the token upload at login, clearing the push handlers at logout, where a notification click
 * leads, and which notification channels are created at start. setUp makes sure the backend is
 * running and starts each test logged out. The click helper calls the app's receiver directly, the
 * way the vendor SDK would, and then builds each screen from the intent Robolectric recorded. Each
 * hop of the route is asserted separately, so a changed route fails at the hop that changed.
 */
package com.brivovik.im.third_party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eltetor.cache.SharedPreferencesHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.Map;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.MainActivity;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDetailActivity;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.im.YSBIMOption;
import cn.pelrino.sme.im.activity.ThirdPartyPushMessageClickActivity;
import cn.pelrino.sme.privacy.PrivacyPolicyDialog;
import cn.pelrino.sme.im.YSBIMManager;
import com.brivovik.im.third_party.XM.YSBXMPushMessageReceiver;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

/** Vendor push: the token upload at login, stopping at logout, a notification click, the channels. */
@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {

    /**
     * The phone every test logs in as; its user record on the server gains deviceToken, systemType
     * and tokenUploads.
     */
    private static final String PHONE = "13900000001";
    private Application app;

    @Before
    public void setUp() {
        Backend.server();
        // Logging out first makes each test's own login the first one, whatever an earlier test
        // left behind.
        AuthManager.logout();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loginStartsPushAndUploadsItsToken() throws Exception {
        JSONObject user = Backend.server().state().users.get(PHONE);
        // With the key removed, optString returns "" until an upload sets it again, so the wait
        // below can pass only after a new upload.
        user.remove("deviceToken");

        Backend.logIn(PHONE);

        Backend.waitFor(() -> user.optString("deviceToken").length() > 0);
        assertEquals(9, user.getInt("systemType"));
    }

    @Test
    public void severalLoginsUploadEachTokenOnce() throws Exception {
        JSONObject user = Backend.server().state().users.get(PHONE);
        Backend.logIn(PHONE);
        // Two logins followed by one token delivery must still give exactly one upload;
        // tokenUploads counts uploads per token on the server.
        Backend.logIn(PHONE);

        ThirdPartyMessageTransferHelper.sendToken(app, "token-after-two-logins");
        Backend.waitFor(() -> "token-after-two-logins".equals(user.optString("deviceToken")));
        Thread.sleep(500); // a second upload of the token would be on its way
        Backend.waitFor(() -> true);

        assertEquals(1, user.getJSONObject("tokenUploads").getInt("token-after-two-logins"));
    }

    @Test
    public void logoutStopsPush() {
        Backend.logIn(PHONE);
        ThirdPartyPushManager<?> push = YSBIMOption.getInstance().getThirdPartyPushManager();
        // Login registers at least one receive handler on the push manager; logout must leave the
        // list empty.
        assertFalse(push._thirdPartyMessageReceiveHandlers.isEmpty());

        AuthManager.logout();

        assertTrue(push._thirdPartyMessageReceiveHandlers.isEmpty());
    }

    @Test
    public void clickWithoutHomeGoesThroughTheStartToTheLinkedPage() {
        Backend.logIn(PHONE);
        // The saved privacy-policy flag is set to true before the start screen runs.
        SharedPreferencesHelper.setUserDefault(PrivacyPolicyDialog.KEY_IS_HAS_SHOW_AND_AGREE_PRIVACY_POLICY, true);
        // No HomeActivity exists in this test, so the click screen goes to MainActivity, which
        // finishes into HomeActivity, which then opens the linked page.
        Activity click = click(extras("linkurl", Backend.server().baseUrl() + "notice.html"));

        Intent main = shadowOf(click).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity finishes asynchronously; its next activity is read only after it has
        // finished.
        Backend.waitFor(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();

        Intent page = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(SMEWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL is looked for in the extras' string form, so the test does not depend on which
        // extra key carries it.
        assertTrue(page.getExtras().toString().contains("notice.html"));
    }

    @Test
    public void orderClickWithHomeOpensTheOrder() {
        Backend.logIn(PHONE);
        // With a HomeActivity already built, an order click goes straight to the order instead of
        // through the start screen.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Map<String, String> extra = extras("msgtype", "2");
        extra.put("ordersn", "SN-42");

        Activity click = click(extra);

        Intent order = shadowOf(click).getNextStartedActivity();
        assertEquals(VdianOrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getExtras().toString().contains("SN-42"));
        assertTrue(click.isFinishing());
        // getNextStartedActivity consumes the intents it returns, so a null here means the click
        // screen started only the order screen.
        assertTrue(shadowOf(click).getNextStartedActivity() == null);
    }

    @Test
    public void clickWithAnEmptyOrNumericTypeDoesNotCrash() {
        // Guards: a msgtype extra that is an int or "" crashed onCreate (Integer.parseInt("")).
        Backend.logIn(PHONE);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // These intents are built directly for the click screen, skipping the receiver and relay,
        // so msgtype keeps exactly the type given here: an int, then an empty string.
        Intent order = new Intent(app, ThirdPartyPushMessageClickActivity.class).putExtra("msgtype", 2).putExtra("ordersn", "SN-42");
        Activity click = Robolectric.buildActivity(ThirdPartyPushMessageClickActivity.class, order).setup().get();
        assertTrue(click.isFinishing());
        assertEquals(VdianOrderDetailActivity.class.getName(), shadowOf(click).getNextStartedActivity().getComponent().getClassName());

        Intent link = new Intent(app, ThirdPartyPushMessageClickActivity.class).putExtra("msgtype", "")
                .putExtra("linkurl", Backend.server().baseUrl() + "notice.html");
        Activity click2 = Robolectric.buildActivity(ThirdPartyPushMessageClickActivity.class, link).setup().get();
        assertEquals(SMEWebViewActivity.class.getName(), shadowOf(click2).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void huaweiStartMakesTheOrderChannels() {
        ShadowBuild.setManufacturer("HUAWEI");

        // Running the application's onCreate again under the HUAWEI manufacturer should create
        // both order channels; getNotificationChannel gives null for a channel that does not
        // exist.
        app.onCreate();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel("new_order") != null);
        assertTrue(manager.getNotificationChannel("new_order_with_prescription") != null);
    }

    private static Map<String, String> extras(String key, String value) {
        // The map is mutable so that callers can add further keys, as
        // orderClickWithHomeOpensTheOrder does with ordersn.
        Map<String, String> extra = new HashMap<>();
        extra.put(key, value);
        return extra;
    }

    /** The vendor SDK's click on a notification: the app's receiver, the relay screen, then the click screen. */
    private Activity click(Map<String, String> extra) {
        new YSBXMPushMessageReceiver().onNotificationMessageClicked(app, new MiPushMessage("", extra));
        // The receiver starts the relay screen from the application context, so its intent is read
        // from the application's shadow.
        Intent relay = shadowOf(app).getNextStartedActivity();
        assertEquals(ThirdPartyNotifyActivity.class.getName(), relay.getComponent().getClassName());
        Activity notify = Robolectric.buildActivity(ThirdPartyNotifyActivity.class, relay).setup().get();
        // The relay screen must start the click screen, which is returned fully set up for the
        // caller to read its started intent.
        Intent clickIntent = shadowOf(notify).getNextStartedActivity();
        assertEquals(ThirdPartyPushMessageClickActivity.class.getName(), clickIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ThirdPartyPushMessageClickActivity.class, clickIntent).setup().get();
    }
}
