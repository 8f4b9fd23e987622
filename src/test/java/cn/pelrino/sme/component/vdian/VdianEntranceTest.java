/*
 * Robolectric tests for the home screen's tile with pid 7 and the V-shop home it leads to. The
 * first test flips the opened flag of store 1001's shop in the server's Vdian state. It expects
 * the tile to open VdianHomeManagerActivity when the flag is true and an application web page when
 * it is false, and restores the flag in finally. The second test clicks each tab of the shop home,
 * idling the main looper so the fragment change runs. It then checks that exactly the matching tab
 * fragment is not hidden.
 */
package cn.pelrino.sme.component.vdian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.basewebview.SMEWebViewActivity;
import cn.pelrino.sme.component.vdian.activity.VdianHomeManagerActivity;
import cn.pelrino.sme.component.vdian.fragment.VDianMyFragment;
import cn.pelrino.sme.component.vdian.fragment.VdianOrderHomeFragment;
import cn.pelrino.sme.component.vdian.fragment.VdianProductFragment;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.home.adapter.HomeItemOptionsAdapter;
import standin.server.StandInServer;

/** Home's V-shop tile: the entrance check, and the shop home with its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class VdianEntranceTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        Backend.logIn("13900000001");
    }

    @Test
    public void tileOpensTheShopOrItsApplicationPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(VdianHomeManagerActivity.class.getName(), tapVdianTile(home).getComponent().getClassName());

        // The shop object is edited in place, and the same home is tapped again, so the entrance
        // check is expected to read the flag anew on each tap.
        JSONObject shop = server.state().part("Vdian").getJSONObject("shops").getJSONObject("1001");
        shop.put("opened", false);
        try {
            Intent apply = tapVdianTile(home);
            assertEquals(SMEWebViewActivity.class.getName(), apply.getComponent().getClassName());
            // The application page gets the store id as a query parameter.
            assertEquals(server.baseUrl() + "web/vdian/apply?storeId=1001", apply.getStringExtra("url"));
        } finally {
            shop.put("opened", true);
        }
    }

    @Test
    public void shopHomeSwitchesBetweenItsThreeTabs() {
        ActivityController<VdianHomeManagerActivity> controller = Robolectric.buildActivity(VdianHomeManagerActivity.class).setup();
        try {
            VdianHomeManagerActivity shop = controller.get();
            // The order tab is the one shown when the shop home opens.
            assertTrue(visible(shop) instanceof VdianOrderHomeFragment);

            shop.findViewById(R.id.ll_tab_product).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(visible(shop) instanceof VdianProductFragment);

            shop.findViewById(R.id.ll_tab_my).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(visible(shop) instanceof VDianMyFragment);

            shop.findViewById(R.id.ll_tab_order).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(visible(shop) instanceof VdianOrderHomeFragment);
        } finally {
            // Tears the activity down even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    /** The one tab fragment not hidden (other fragments, such as an image loader's, are not tabs). */
    private static Fragment visible(VdianHomeManagerActivity shop) {
        Fragment shown = null;
        for (Fragment f : shop.getSupportFragmentManager().getFragments()) {
            boolean tab = f instanceof VdianOrderHomeFragment || f instanceof VdianProductFragment || f instanceof VDianMyFragment;
            if (tab && !f.isHidden()) {
                // A second tab fragment that is not hidden fails here, so the helper also checks
                // that showing one tab hides the others.
                assertEquals(null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private static Intent tapVdianTile(HomeActivity home) {
        RecyclerView grid = home.findViewById(R.id.home_gv_options);
        // The tiles arrive asynchronously; the grid must hold all 5 before one is picked.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 5);
        HomeItemOptionsAdapter adapter = (HomeItemOptionsAdapter) grid.getAdapter();
        int pos = 0;
        while (adapter.getItem(pos).pid != 7) pos++;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // Holder positions include the adapter's header views, so the data index is shifted by
        // getHeaderLayoutCount().
        grid.findViewHolderForAdapterPosition(pos + adapter.getHeaderLayoutCount()).itemView.performClick();
        // peek leaves the intent queued while polling; getNextStartedActivity then takes it, so
        // the next tap's intent is the next one read.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }
}
