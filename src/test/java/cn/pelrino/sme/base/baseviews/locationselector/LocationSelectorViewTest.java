/*
 * Opens ApplyWebViewActivity on the server's apply page and asks for a region the way the page
 * does, by calling uploadLocation on its "Android" interface. The picker fragment, found by its
 * tag string, shows one level at a time in a single ListView and adds a tab for each level
 * reached. pick() waits until an area with the given name is listed, clicks it and runs the main
 * looper. The chosen district reaches the page as a loaded url with a JSON object between
 * parentheses.
 */
package cn.pelrino.sme.base.baseviews.locationselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.component.cashier.activity.ApplyWebViewActivity;

/** The region picker as the apply page asks for it: a tab tapped again starts over from its level; the close button answers nothing. */
@RunWith(RobolectricTestRunner.class)
public class LocationSelectorViewTest {

    private ApplyWebViewActivity page;
    private WebView web;

    @Before
    public void setUp() {
        Backend.logIn("13900000001");
        page = Robolectric.buildActivity(ApplyWebViewActivity.class,
                new Intent().putExtra("url", Backend.server().baseUrl() + "web/apply")).setup().get();
        web = page.findViewById(R.id.sme_webview_activity_webview);
    }

    @Test
    public void anEarlierTabStartsOverAndThePageGetsThePickedDistrict() throws Exception {
        LocationSelectorView picker = ask();
        pick(picker, "浙江省");
        pick(picker, "杭州市");
        // Only waits until the district list shows this name; nothing is picked.
        at(picker, "上城区");
        // The tab strip's first child holds one tab per level reached: after a province and a city
        // it has three.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) picker.getView().findViewById(R.id.location_selector_tab)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());

        // Tapping the first tab drops the later tabs and goes back to the provinces, leaving one
        // tab with the choose text.
        tabs.getChildAt(0).performClick();
        assertEquals(1, tabs.getChildCount());
        assertEquals(page.getString(R.string.location_selector_choose), ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
        pick(picker, "江苏省");
        pick(picker, "南京市");
        pick(picker, "玄武区");

        String sent = shadowOf(web).getLastLoadedUrl();
        // The JSON is cut from between the first '(' and the last ')' of the last loaded url.
        JSONObject area = new JSONObject(sent.substring(sent.indexOf('(') + 1, sent.lastIndexOf(')')));
        assertEquals(320102, area.getInt("id"));
        assertEquals("江苏省", area.getString("province"));
        assertEquals("南京市", area.getString("city"));
        assertEquals("玄武区", area.getString("district"));
    }

    @Test
    public void closingThePickerAnswersNothing() {
        LocationSelectorView picker = ask();
        pick(picker, "浙江省");
        String before = shadowOf(web).getLastLoadedUrl();

        picker.getView().findViewById(R.id.location_selector_close).performClick();
        // Runs tasks posted up to one second ahead, so the fragment has been removed before
        // isAdded is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(picker.isAdded());
        // The last loaded url is the same as before the close, so nothing was sent to the page.
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }

    /** The page calls window.Android.uploadLocation; the picker opens on the provinces. */
    private LocationSelectorView ask() {
        try {
            Object android = shadowOf(web).getJavascriptInterface("Android");
            // Looked up by reflection, since the object's type is not named here; setAccessible
            // lets invoke work even when the declaring class is not public.
            java.lang.reflect.Method upload = android.getClass().getMethod("uploadLocation", String.class);
            upload.setAccessible(true);
            upload.invoke(android, "{\"_callFuncName\":\"onArea\"}");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The picker is shown from posted main-looper work, so the looper is run before the
        // fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (LocationSelectorView) page.getSupportFragmentManager().findFragmentByTag(page.getString(R.string.join_store_location));
    }

    private static void pick(LocationSelectorView picker, String name) {
        ListView areas = picker.getView().findViewById(R.id.location_selector_province_lv);
        shadowOf(areas).performItemClick(at(picker, name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Where the list shows the area, once it does. */
    private static int at(LocationSelectorView picker, String name) {
        ListView areas = picker.getView().findViewById(R.id.location_selector_province_lv);
        int[] at = {-1};
        Backend.waitFor(() -> {
            // Scans from last to first and stops at a match, so a repeated name gives its last
            // index. With no match the index ends at -1 and waitFor tries again until it times
            // out.
            for (at[0] = areas.getAdapter().getCount() - 1; at[0] >= 0; at[0]--) {
                if (name.equals(((AreaModel) areas.getAdapter().getItem(at[0])).name)) return true;
            }
            return false;
        });
        return at[0];
    }
}
