package cn.pelrino.sme.component.onlineinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.model.Privilege;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.component.onlineinquiry.activity.OnlineInquiryActivity;
import cn.pelrino.sme.component.payment.activity.ChargePaymentActivity;
import cn.pelrino.sme.home.HomeActivity;
import standin.server.StandInServer;

/** Online inquiry: home's tile opens the page, the page pays, and the result goes back to it. */
@RunWith(RobolectricTestRunner.class)
public class OnlineInquiryTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // The server is read before logging in, so every URL assertion below can be built from the
        // same baseUrl.
        server = Backend.server();
        Backend.logIn("13900000001");
    }

    @Test
    public void homeTileOpensTheInquiryPageWhichHearsThePaymentResult() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_gv_options);
        // The grid fills in from a server response, so its adapter is polled until it has items
        // before any view holder is looked up.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // Without an explicit measure and layout, Robolectric creates no child views, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        // Walks the adapter to the first Privilege whose pid is 3; that position's view holder is
        // the one that gets clicked.
        int pos = 0;
        while (((Privilege) ((BaseQuickAdapter) grid.getAdapter()).getItem(pos)).pid != 3) pos++;
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // The click only records the intent on the home activity's shadow, so the inquiry page is
        // built from that intent by hand.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OnlineInquiryActivity.class.getName(), open.getComponent().getClassName());

        OnlineInquiryActivity page = Robolectric.buildActivity(OnlineInquiryActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.sme_webview_activity_webview);
        // The expected address is the server base, then "web/inquiry?token=", then the current
        // AuthManager token.
        assertEquals(server.baseUrl() + "web/inquiry?token=" + AuthManager.getToken(), shadowOf(web).getLastLoadedUrl());

        ((SMEJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android"))
                .inquiryPay("{\"_callFuncName\":\"paid\",\"businessType\":\"7\",\"rechargeAmount\":\"30\",\"payType\":\"0\"}");
        // The charge screen is started for a result, which is what lets the page later receive the
        // outcome through receiveResult.
        Intent charge = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(ChargePaymentActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals(30f, charge.getFloatExtra(ChargePaymentActivity.EXTRA_NEED_PAY, 0), 0.001);

        // After each result the main looper is idled, so that the JavaScript call the page queues
        // has run before the WebView's last URL is read.
        shadowOf(page).receiveResult(charge, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The callback name "paid" comes from _callFuncName in the bridge JSON; a RESULT_OK gives
        // true and a RESULT_CANCELED gives false.
        assertEquals("javascript: paid({ paymentCode :true})", shadowOf(web).getLastLoadedUrl());
        shadowOf(page).receiveResult(charge, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: paid({ paymentCode :false})", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void onlyAnHttpAddressOpensThePage() {
        // Neither an ftp address nor an empty string may start any activity, so the application's
        // started-activity queue stays empty.
        OnlineInquiryManager.enterOnlineInquiry(RuntimeEnvironment.getApplication(), "ftp://h5.example/inquiry");
        OnlineInquiryManager.enterOnlineInquiry(RuntimeEnvironment.getApplication(), "");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
