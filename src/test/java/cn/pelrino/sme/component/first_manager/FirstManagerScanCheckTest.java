package cn.pelrino.sme.component.first_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.model.Privilege;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.base.baseviews.basewebview.utils.SMEJavaScriptInterface;
import cn.pelrino.sme.component.first_manager.activity.FirstManagerScanCheckActivity;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.home.widget.HomeHeaderView;
import standin.server.StandInServer;

/** The first-manager scan check: native from home's tile, and for a web page that asks for a code. */
@RunWith(RobolectricTestRunner.class)
public class FirstManagerScanCheckTest {

    private static final String CODE = "6901234500017";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        Backend.logIn("13900000001");
    }

    @Test
    public void homeTileScanOpensTheDrugsPageAndThePageCanScanAgain() {
        FirstManagerScanCheckActivity scan = open(tile(9));
        scan(scan, CODE);
        Backend.waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(server.baseUrl() + "web/first-manager/drug?drugId=501&token=" + AuthManager.getToken() + "&barCode=" + CODE,
                page.getStringExtra("url"));

        SMEWebViewActivity web = open(page);
        WebView view = web.findViewById(R.id.sme_webview_activity_webview);
        ((SMEJavaScriptInterface) shadowOf(view).getJavascriptInterface("Android")).scanBarcode("{\"_callFuncName\":\"onScan\"}");
        FirstManagerScanCheckActivity webScan = open(shadowOf(web).getNextStartedActivity());
        scan(webScan, "6901234500024");

        assertTrue(webScan.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: onScan({\"barcode\":\"6901234500024\"})", shadowOf(view).getLastLoadedUrl());

        // A QR code's text may hold quotes; the page still gets it as one string.
        ((SMEJavaScriptInterface) shadowOf(view).getJavascriptInterface("Android")).scanBarcode("{\"_callFuncName\":\"onScan\"}");
        scan(open(shadowOf(web).getNextStartedActivity()), "No. \"7\"");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript: onScan({\"barcode\":\"No. \\\"7\\\"\"})", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void unknownCodeShowsTheServersMessage() {
        FirstManagerScanCheckActivity scan = Robolectric.buildActivity(FirstManagerScanCheckActivity.class).setup().get();
        scan(scan, "123456");
        Backend.waitFor(() -> "未查询到该条码对应的药品".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    // ---- helpers

    private Intent tile(int pid) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_gv_options);
        HomeHeaderView header = home.findViewById(R.id.home_hv_header);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 0 && header.isOnlineStatus());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        int pos = 0;
        while (((Privilege) ((BaseQuickAdapter) grid.getAdapter()).getItem(pos)).pid != pid) pos++;
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static <T extends android.app.Activity> T open(Intent intent) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The camera's part: the decoder hands the screen a read code. */
    private static void scan(FirstManagerScanCheckActivity scan, String code) {
        scan.handleDecode(new Result(code, null, null, BarcodeFormat.EAN_13), null, 1f);
    }
}
