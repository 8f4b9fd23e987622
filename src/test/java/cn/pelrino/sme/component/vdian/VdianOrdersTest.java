/*
 * Drives the V-shop home screen's order tab under Robolectric and checks it two ways: against what
 * the screen shows and against the server's JSON state. setUp logs in and builds the home
 * activity. Each test then waits with Backend.waitFor for the asynchronous loads before asserting
 * on list rows, dialogs, toasts and started intents. A tab index is resolved to its ViewPager
 * page's ListView, and only the OrderItemModel rows are taken from that list. count and order read
 * the same orders array of shop 1001 that placeOrder appends to, so on-screen counts can be
 * compared with the server's own records.
 */
package cn.pelrino.sme.component.vdian;

import static cn.pelrino.sme.Screens.press;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.component.vdian.activity.VdianHomeManagerActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDailyActivity;
import cn.pelrino.sme.component.vdian.activity.VdianOrderDetailActivity;
import cn.pelrino.sme.component.vdian.fragment.VdianOrderHomeFragment;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;
import com.eltetor.cache.SharedPreferencesHelper;
import standin.server.StandInServer;

/** The V-shop's orders: the five tabs, refresh and load more, the detail with its moves, log and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class VdianOrdersTest {

    /**
     * Server handle from Backend; its state is what the assertions read and what placeOrder and
     * the tests write into.
     */
    private StandInServer server;
    /**
     * A fresh home activity per test; the poll test destroys it itself, so tearDown first checks
     * whether that already happened.
     */
    private ActivityController<VdianHomeManagerActivity> shop;

    @Before
    public void setUp() {
        server = Backend.server();
        // Logging in before the activity is built means the screen starts with a user, whose store
        // id the poll test later reads from AuthManager.
        Backend.logIn("13900000001");
        shop = Robolectric.buildActivity(VdianHomeManagerActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Skips the teardown when a test has already taken the activity through pause, stop and
        // destroy, so the lifecycle is not driven a second time.
        if (!shop.get().isDestroyed()) shop.pause().stop().destroy();
    }

    @Test
    public void pollTellsNewThenCancelledOrdersAndStopsWithTheScreen() throws Exception {
        // The key is the constant followed by the store id. Waiting for a stored value above zero
        // means the first poll has answered before any order is placed.
        String key = VdianOrderHomeFragment.LAST_SERVER_TIME + AuthManager.getUserInfo().storeId;
        Backend.waitFor(() -> SharedPreferencesHelper.getUserDefault(key, Long.class) > 0);
        assertNull(ShadowDialog.getLatestDialog());

        JSONObject fresh = placeOrder(1);
        // Leaving for the products tab and coming back re-enters the order tab; that check finds
        // the new order and raises its dialog.
        shop.get().findViewById(R.id.ll_tab_product).performClick();
        shop.get().findViewById(R.id.ll_tab_order).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您有新的订单了，请尽快接单~"));
        // The pager is moved off tab 0 first, so the assertion after dismissing proves the
        // dialog's button is what jumps back to the new-orders tab.
        tabs().setCurrentItem(2);
        press("知道了");
        assertEquals(0, tabs().getCurrentItem());
        // After the jump, the fresh order must also appear among tab 0's rows.
        Backend.waitFor(() -> rows(0).stream().anyMatch(o -> o.sn.equals(fresh.optString("sn"))));

        JSONObject cancelled = placeOrder(6);
        // Advancing the main looper by 30 seconds lets the next poll come round and post the
        // cancel dialog for the order just cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        // The expected message puts the cancelled order's sn between fixed texts, so a match
        // proves the dialog names this exact order.
        String text = "客户已取消订单" + cancelled.getString("sn") + "了，为避免损失，请尽快关注，可在本店订单管理—已取消页查看~";
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        press("知道了");
        // Dismissing the cancel dialog lands on tab 3, the tab that lists status 6 orders.
        assertEquals(3, tabs().getCurrentItem());

        // The order home fragment is captured while it is attached, so its timer can still be
        // probed after the activity is destroyed.
        Fragment home = shop.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VdianOrderHomeFragment).findFirst().get();
        shop.get().findViewById(R.id.ll_tab_product).performClick();
        // Away from the tab for 30 seconds the timer must be cancelled, back on the tab it must be
        // live again, and after destroy it must be cancelled once more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(stopped(home));
        shop.get().findViewById(R.id.ll_tab_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stopped(home));
        shop.pause().stop().destroy();
        assertTrue(stopped(home));
    }

    /** Whether the order tab's poll timer is cancelled. */
    private static boolean stopped(Fragment home) {
        // Timer.schedule throws IllegalStateException on a cancelled timer, so scheduling a no-op
        // tells the states apart. The field is read on each call, so a timer replaced on re-entry
        // is the one probed. The task is an hour out and never runs during the test.
        try {
            ((Timer) ReflectionHelpers.getField(home, "timer")).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 3_600_000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    @Test
    public void detailOfAMissingOrderIgnoresTaps() throws Exception {
        // The server knows no order with this sn; after the toast, none of the detail's action
        // views may do anything.
        Intent intent = new Intent().putExtra("ORDER_SN", "NO-SUCH-SN");
        VdianOrderDetailActivity detail = Robolectric.buildActivity(VdianOrderDetailActivity.class, intent).setup().get();
        Backend.waitFor(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.tv_vdian_order_detail_copy_phone).performClick();
        detail.findViewById(R.id.tv_vdian_order_detail_copy_sn).performClick();
        detail.findViewById(R.id.iv_vdian_order_detail_phone_call).performClick();
        detail.findViewById(R.id.tv_vdian_order_detail_activity_cost).performClick();
        // Nothing was started, so the dial tap in particular had no order to act on.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void tabsListTheirStatusesWithTheNewOrderBadge() throws Exception {
        // Tab i of the first four lists only orders of statuses[i]; tab 4 is the all-orders tab
        // covered separately.
        int[] statuses = {1, 3, 4, 6};
        for (int i = 0; i < statuses.length; i++) {
            // Copied into effectively final locals so the waiting lambda can capture them.
            int tab = i, count = count(statuses[i]);
            Backend.waitFor(() -> rows(tab).size() == count);
            for (OrderItemModel o : rows(tab)) assertEquals(statuses[i], o.status);
        }
        // The badge shows the server's count of status 1 orders; for example, 3 such orders give
        // the text "3".
        TextView badge = shop.get().findViewById(R.id.tv_badge_new_order);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(count(1)), badge.getText().toString());
    }

    @Test
    public void allTabFiltersByTimeLoadsMoreAndRefreshes() throws Exception {
        // The all tab first shows a page of 10 rows; choosing the time filter reloads it back to a
        // first page of 10.
        Backend.waitFor(() -> rows(4).size() == 10);
        withText(shop.get().findViewById(R.id.vdian_order_time_filter_layout), "近3个月").performClick();
        Backend.waitFor(() -> rows(4).size() == 10);
        // The last row is selected, and the list's own scroll listener, read from AbsListView's
        // private field, is called with the idle state. This acts like the user stopping at the
        // bottom, which fetches the next page.
        ListView list = listView(4);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.waitFor(() -> rows(4).size() > 10);

        // Back at the top, a drag is fed straight into the refresh layout's onTouchEvent. It moves
        // from y 100 to y 900 within 100 ms, and that pull-down reloads the list to a first page
        // of 10.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // All three events share down time t, which ties them into one gesture.
        long t = SystemClock.uptimeMillis();
        // The refresh layout lives in page 4's fragment view, reached through the pager adapter's
        // instantiateItem.
        ViewGroup layout = ((Fragment) tabs().getAdapter().instantiateItem(tabs(), 4)).getView().findViewById(R.id.vdian_order_pull_refresh);
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
        Backend.waitFor(() -> rows(4).size() == 10);
    }

    @Test
    public void acceptRefuseAndCompleteMoveOrdersBetweenTabs() throws Exception {
        // Both counts come from the server before any move, so the wait knows when both lists are
        // fully loaded.
        int fresh1 = count(1), accepted3 = count(3);
        Backend.waitFor(() -> rows(0).size() == fresh1 && rows(1).size() == accepted3);
        OrderItemModel fresh = rows(0).get(0);
        // openFromRow checks that the row's started intent carries this sn, then opens the detail
        // separately.
        VdianOrderDetailActivity detail = openFromRow(0, 0, fresh.sn);
        detail.findViewById(R.id.tv_vdian_order_detail_accept).performClick();
        // Accepting asks for confirmation; once confirmed, the order leaves tab 0 and shows up in
        // tab 1.
        press("确认");
        Backend.waitFor(() -> rows(1).stream().anyMatch(o -> o.sn.equals(fresh.sn)));
        assertFalse(rows(0).stream().anyMatch(o -> o.sn.equals(fresh.sn)));

        // After the accept, row 0 of tab 0 is the next new order. Refusing moves it to tab 3 and
        // sets its server status to 6.
        OrderItemModel refused = rows(0).get(0);
        detail = openFromRow(0, 0, refused.sn);
        detail.findViewById(R.id.tv_vdian_order_detail_not_accept).performClick();
        press("确认");
        Backend.waitFor(() -> rows(3).stream().anyMatch(o -> o.sn.equals(refused.sn)));
        assertEquals(6, order(refused.id).getInt("status"));

        List<OrderItemModel> accepted = rows(1);
        // The first order in tab 1 with deliverType 1 is the one completed from its list row.
        int row = 0;
        while (accepted.get(row).deliverType != 1) row++;
        OrderItemModel delivered = accepted.get(row);
        // getView builds a fresh row view for that position; clicking its action button runs the
        // adapter's handler without the row being laid out on screen.
        listView(1).getAdapter().getView(row, null, listView(1)).findViewById(R.id.tv_order_deal_with).performClick();
        press("确定");
        Backend.waitFor(() -> rows(2).stream().anyMatch(o -> o.sn.equals(delivered.sn)));
        // Completing moves the order to tab 2 and sets its server status to 4.
        assertEquals(4, order(delivered.id).getInt("status"));
    }

    @Test
    public void acceptingAnOrderTheCustomerJustClosedShowsTheServerReply() throws Exception {
        // o is the same object placeOrder put into the server's array. Setting status 6 on it
        // after the detail loads changes the server record under a screen that is now stale.
        JSONObject o = placeOrder(1);
        VdianOrderDetailActivity detail = detail(o.getString("sn"));
        o.put("status", 6);
        detail.findViewById(R.id.tv_vdian_order_detail_accept).performClick();
        press("确认");
        // The server refuses the accept and its reply is shown as a toast; the status stays 6.
        Backend.waitFor(() -> "订单状态已变更，请刷新后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(6, o.getInt("status"));
    }

    @Test
    public void riderOrderNotDeliveredCannotBeCompleted() throws Exception {
        // For this order the whole button row is hidden, leaving no way to complete it.
        VdianOrderDetailActivity detail = detail("VD2612150006");
        assertEquals(View.GONE, detail.findViewById(R.id.ll_vidan_order_detail_button_container).getVisibility());
    }

    @Test
    public void detailCopiesAndDials() throws Exception {
        VdianOrderDetailActivity detail = detail("VD2612130005");
        detail.findViewById(R.id.tv_vdian_order_detail_copy_sn).performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the bare sn on the clipboard and confirms with a toast.
        assertEquals("VD2612130005", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.iv_vdian_order_detail_phone_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // This sn belongs to order id 5005. The dial intent must use ACTION_DIAL with tel: plus
        // that order's recvPhone.
        assertEquals("tel:" + order(5005).getString("recvPhone"), dial.getDataString());
    }

    @Test
    public void riderOrderOpensItsDeliveryLog() throws Exception {
        VdianOrderDetailActivity detail = detail("VD2612150007");
        detail.findViewById(R.id.ll_vdian_order_detail_deliver_info_container).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The started intent is replayed into a new daily-log activity; its list must show one row
        // per entry of order 5007's processes.
        VdianOrderDailyActivity log = Robolectric.buildActivity(VdianOrderDailyActivity.class, next).setup().get();
        ListView list = log.findViewById(R.id.lv_vdian_order_daily_list);
        assertEquals(order(5007).getJSONArray("processes").length(), list.getAdapter().getCount());
    }

    @Test
    public void promotionAndPrescriptionDialogs() throws Exception {
        VdianOrderDetailActivity detail = detail("VD2612100004");
        detail.findViewById(R.id.tv_vdian_order_detail_activity_cost).performClick();
        Dialog promotion = ShadowDialog.getLatestDialog();
        assertTrue(promotion.isShowing());
        // The promotion dialog lists one row per entry of order 5004's promotionData.
        assertEquals(order(5004).getJSONArray("promotionData").length(), ((ListView) promotion.findViewById(R.id.list_view)).getAdapter().getCount());

        detail = detail("VD2611050003");
        detail.findViewById(R.id.ll_vdian_order_detail_user_drug_container).performClick();
        Dialog rx = ShadowDialog.getLatestDialog();
        // The prescription dialog must be a new dialog, not the promotion dialog that is still
        // recorded as the latest.
        assertTrue(rx != promotion && rx.isShowing());
        assertTrue(((ListView) rx.findViewById(R.id.list_view)).getAdapter().getCount() > 0);
    }

    /** A customer's order placed just now (status 1), or one the customer cancelled just now (status 6). */
    private JSONObject placeOrder(int status) throws Exception {
        // The id is 6000 plus the current order count, so each call gets a new id as the array
        // grows; for example, 20 orders give id 6020 and sn VD6020.
        int id = 6000 + orders().length();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // addTime is set one second ahead of now, so it falls after the last server time the poll
        // has already stored.
        JSONObject o = new JSONObject().put("id", id).put("sn", "VD" + id).put("status", status).put("deliverType", 0)
                .put("addTime", format.format(System.currentTimeMillis() + 1000)).put("recvName", "王女士").put("recvPhone", "13700000000")
                .put("details", new org.json.JSONArray().put(new JSONObject().put("productId", 2001).put("amount", 1).put("unitPrice", 12.5)));
        // A cancelled order instead gets an old addTime and a finishedTime three seconds ahead, so
        // only its finish is recent.
        if (status == 6) {
            o.put("cancelCode", 1).put("cancelReason", "客户取消").put("addTime", "2026-01-01 08:00:00")
                    .put("finishedTime", format.format(System.currentTimeMillis() + 3000));
        }
        // Appending to the live array makes the server serve the order on its next request;
        // returning the same object lets callers edit the record in place.
        orders().put(o);
        return o;
    }

    private VdianOrderDetailActivity detail(String sn) {
        Intent intent = new Intent().putExtra("ORDER_SN", sn);
        VdianOrderDetailActivity detail = Robolectric.buildActivity(VdianOrderDetailActivity.class, intent).setup().get();
        TextView shown = detail.findViewById(R.id.tv_vdian_order_detail_sn);
        // Callers act only after the loaded order's sn is on screen, not merely after the activity
        // is set up.
        Backend.waitFor(() -> shown.getText().toString().contains(sn));
        return detail;
    }

    private VdianOrderDetailActivity openFromRow(int tab, int row, String sn) {
        // The click passes a null view and uses the row as both position and id; the home activity
        // records the intent it starts.
        listView(tab).performItemClick(null, row, row);
        Intent next = shadowOf(shop.get()).getNextStartedActivity();
        assertEquals(sn, next.getStringExtra("ORDER_SN"));
        return detail(sn);
    }

    private ViewPager tabs() {
        return shop.get().findViewById(R.id.vdian_order_viewpager);
    }

    private ListView listView(int tab) {
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) tabs().getAdapter()).getItem(tab);
        // The page's view holds a TitPageListLayout, whose inner ListView carries the adapter.
        return ((com.eltetor.baseview.widget.listview.TitPageListLayout) page.getView().findViewById(R.id.vdian_order_list_view)).getListView();
    }

    private List<OrderItemModel> rows(int tab) {
        List<OrderItemModel> out = new ArrayList<>();
        ListView list = listView(tab);
        // Adapter entries that are not OrderItemModel are skipped, so sizes count orders only.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof OrderItemModel) out.add((OrderItemModel) list.getAdapter().getItem(i));
        }
        return out;
    }

    private int count(int status) throws Exception {
        int n = 0;
        // Scans the whole orders array each call, so placed or changed orders are included.
        for (int i = 0; i < orders().length(); i++) n += orders().getJSONObject(i).getInt("status") == status ? 1 : 0;
        return n;
    }

    private JSONObject order(int id) throws Exception {
        for (int i = 0; i < orders().length(); i++) {
            if (orders().getJSONObject(i).getInt("id") == id) return orders().getJSONObject(i);
        }
        // Returns null when no order has that id.
        return null;
    }

    private org.json.JSONArray orders() throws Exception {
        // Shop 1001's orders inside the Vdian part of the server state, read afresh each call.
        return server.state().part("Vdian").getJSONObject("shops").getJSONObject("1001").getJSONArray("orders");
    }
}
