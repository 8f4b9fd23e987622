package cn.pelrino.sme.base.baseviews.basewebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.home.HomeActivity;

/** The web screen: page, token, title, close and back as the page answers, the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class SMEWebViewActivityTest {

    private String page;

    @Before
    public void setUp() {
        page = Backend.server().baseUrl() + "web/notice";
        Backend.logIn("13900000001");
    }

    @Test
    public void homeOpensThePageWithTokenTitleAndClose() {
        Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("url", page);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, fromPush).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SMEWebViewActivity.class.getName(), next.getComponent().getClassName());

        SMEWebViewActivity web = Robolectric.buildActivity(SMEWebViewActivity.class, next).setup().get();
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals(page + "?token=" + AuthManager.getToken(), shadow.getLastLoadedUrl());

        shadow.getWebChromeClient().onReceivedTitle(web.webView, "公告");
        assertEquals("公告", ((TextView) web.findViewById(R.id.tvNavTitle)).getText().toString());

        shadow.getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals("javascript: AppCallJs_CloseButtonControl()", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"t\":1}");
        assertEquals(View.INVISIBLE, web.findViewById(R.id.llNavRight).getVisibility());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"t\":0}");
        web.findViewById(R.id.llNavRight).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void backDoesWhatThePageAnswers() {
        SMEWebViewActivity web = open(page + "?a=1");
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals(page + "?a=1&token=" + AuthManager.getToken(), shadow.getLastLoadedUrl());

        back(web, "{\"t\":2,\"url\":\"" + page + "/2\"}");
        assertEquals(page + "/2", shadow.getLastLoadedUrl());
        back(web, "{\"t\":3}");
        shadow.setCanGoBack(true);
        back(web, "{\"t\":0}");
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        back(web, "{\"t\":1}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickToThePageOnlyWhenOk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the folders of the first test that used it; each test has new ones.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        SMEWebViewActivity web = open(page);
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> got[0] = uris;
        Uri picked = Uri.parse("content://media/external/images/media/7");

        assertTrue(shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, callback, null));
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        // The camera writes where the chooser told it and hands back an intent without data.
        shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, callback, null);
        chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), got[0][0]);

        got[0] = new Uri[0];
        shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, callback, null);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void fileChooserWithoutCameraPermissionAsksFirst() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        SMEWebViewActivity web = open(page);

        assertFalse(shadowOf(web.webView).getWebChromeClient().onShowFileChooser(web.webView, uris -> { }, null));
        assertNull(shadowOf(web).getNextStartedActivityForResult());
    }

    @Test
    public void onlyWebLinksStayInThePage() {
        SMEWebViewActivity web = open(page);
        WebViewClient client = shadowOf(web.webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(web.webView, link("https://h5.example/next")));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, link("tel:4008001234")));
    }

    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    private SMEWebViewActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMEWebViewActivity.class).putExtra(SMEWebViewActivity.EXTRA_URL, url);
        return Robolectric.buildActivity(SMEWebViewActivity.class, intent).setup().get();
    }

    private static void back(SMEWebViewActivity web, String answer) {
        web.onBackPressed();
        assertEquals("javascript: AppCallJs_ReturnBackControl()", shadowOf(web.webView).getLastEvaluatedJavascript());
        shadowOf(web.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    }
}
