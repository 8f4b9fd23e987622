/*
 * Robolectric tests that drive the scan-to-earn screens against the server from Backend.server()
 * and check what they show against that server's "Scan4Money" state, read through part(). Each
 * test logs out and back in as 13900000001, then opens screens as the app would: a plain host
 * activity calls a newInstance, and the intent it started is built into the real activity. Replies
 * arrive asynchronously, so checks poll with Backend.waitFor. Expected totals are recomputed from
 * the state's scans, transfers and events arrays for store 1001 rather than written in, so figures
 * stay right when other tests add scans or transfers. Tests that edit the state restore it in a
 * finally block, so the change stays within that test even when an assertion fails.
 */
package cn.pelrino.sme.component.scan4money.activity;

import static cn.pelrino.sme.Screens.next;
import static cn.pelrino.sme.Screens.text;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.cache.SharedPreferencesHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.MultiStateView;
import cn.pelrino.sme.component.onlineinquiry.activity.OnlineInquiryActivity;
import cn.pelrino.sme.component.scan4money.dialog.Scan4MoneyScanAlreadyDialog;
import cn.pelrino.sme.component.scan4money.dialog.Scan4MoneyScanErrorDialog;
import cn.pelrino.sme.component.scan4money.dialog.Scan4MoneyScanSuccessDialog;
import cn.pelrino.sme.component.scan4money.model.ScanActivityModel;
import standin.server.Scan4MoneyEndpoints;
import standin.server.StandInServer;

/** Scan-to-earn: home, scanning a trace code for a campaign, scan records and moving the bonus out. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeEarnMoneyTest {

    /**
     * Path of the scan submission endpoint; refusedScansShowWhyAndScanningGoesOn registers a fixed
     * reply on it and then puts Scan4MoneyEndpoints::scanCode back.
     */
    private static final String SCAN_PATH = "/store-ease/store/drugCodeSubmit/v100";
    private StandInServer server;

    /**
     * Logging out first means each test starts as 13900000001, whatever user an earlier test
     * switched to.
     */
    @Before
    public void setUp() {
        server = Backend.server();
        AuthManager.logout();
        Backend.logIn("13900000001");
    }

    /**
     * Checks several things on the home screen. The header bonus must equal available() and the
     * no-scan tip must be hidden. A first page of 10 campaigns must load, and its first item must
     * open the scan screen carrying that campaign. Paging must then fill the list with every
     * running campaign, and the record icon must open the records screen.
     */
    @Test
    public void homeShowsTotalsAndPagedCampaigns() {
        ScanCodeEarnMoneyHomeActivity home = openHome();
        TextView bonus = home.findViewById(R.id.scan4money_home_header_tv_bonus);
        // available() already rounds to cents, so %.2f only pads, e.g. 1.2 is shown as "1.20".
        Backend.waitFor(() -> String.format("%.2f", available()).equals(bonus.getText().toString()));
        assertEquals(View.GONE, home.findViewById(R.id.scan4money_home_header_tv_no_scan_tips).getVisibility());

        RecyclerView list = home.findViewById(R.id.scan4money_home_recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Only the first page of 10 campaigns is expected before the list is scrolled.
        Backend.waitFor(() -> adapter.getData().size() == 10);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent scan = next(home);
        assertEquals(ScanCodeEarnMoneyScanActivity.class.getName(), scan.getComponent().getClassName());
        ScanActivityModel.ActivityData first = (ScanActivityModel.ActivityData) adapter.getData().get(0);
        // The campaign reaches the scan screen as a serializable extra under key_activity_data and
        // is matched by eventId.
        assertEquals(first.eventId, ((ScanActivityModel.ActivityData) scan.getSerializableExtra("key_activity_data")).eventId);

        // running() counts events with no endTime, which is the size the list reaches once every
        // page has loaded.
        int running = running();
        // Scrolling alone binds nothing in the test; layout() gives the list a 480x800 size so the
        // last holder binds and the adapter can ask for the next page.
        list.scrollToPosition(adapter.getItemCount() - 1);
        layout(list);
        Backend.waitFor(() -> adapter.getData().size() == running);
        home.findViewById(R.id.scan4money_home_header_iv_scan_record).performClick();
        assertEquals(ScanCodeEarnMoneyScanRecordActivity.class.getName(), next(home).getComponent().getClassName());
    }

    @Test
    public void noRunningCampaignShowsTheNoScanTip() throws Exception {
        // The events array is swapped for an empty one and put back in finally. Within this test
        // the home therefore sees no running campaign, and the tip must show while the money group
        // is hidden.
        JSONObject part = part();
        JSONArray events = part.getJSONArray("events");
        part.put("events", new JSONArray());
        try {
            ScanCodeEarnMoneyHomeActivity home = openHome();
            View tip = home.findViewById(R.id.scan4money_home_header_tv_no_scan_tips);
            Backend.waitFor(() -> tip.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, home.findViewById(R.id.scan4money_home_header_group_money).getVisibility());
        } finally {
            part.put("events", events);
        }
    }

    /**
     * User 13900000001 gets the transfer screen, started for a result with type 1. User
     * 13900000002 gets a dialog instead, and its 前往开通 button opens OnlineInquiryActivity at the
     * server's web/hospital-entry URL.
     */
    @Test
    public void transferOutNeedsAnOpenedInquiryEntry() {
        ScanCodeEarnMoneyHomeActivity home = openHome();
        home.findViewById(R.id.scan4money_home_header_tv_transfer).performClick();
        Intent transfer = transferStarted(home);
        assertEquals(1, transfer.getIntExtra("type", 0));

        AuthManager.logout();
        Backend.logIn("13900000002");
        ScanCodeEarnMoneyHomeActivity other = openHome();
        // Waiting until SEAPP_HOSPITAL_ENTRY_URL is stored means the home has loaded the entry
        // data for the new user before the transfer tap is handled.
        Backend.waitFor(() -> SharedPreferencesHelper.getUserDefault("SEAPP_HOSPITAL_ENTRY_URL", String.class) != null);
        other.findViewById(R.id.scan4money_home_header_tv_transfer).performClick();
        // The dialog appears asynchronously, so the test polls until the latest dialog is showing
        // before clicking.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog(), "前往开通");
        Intent inquiry = next(other);
        assertEquals(OnlineInquiryActivity.class.getName(), inquiry.getComponent().getClassName());
        assertEquals(server.baseUrl() + "web/hospital-entry", inquiry.getStringExtra("url"));
    }

    /**
     * Campaign 103 pays 0.30 for a new code and records one scan. A second code decoded while the
     * success dialog is open is dropped. Rescanning the first code after closing the dialog shows
     * the already-scanned dialog and adds no record.
     */
    @Test
    public void scanACodeIsRewardedOnceThenReportedAsScanned() throws Exception {
        ScanCodeEarnMoneyScanActivity scan = openScan(103);
        int before = part().getJSONArray("scans").length();
        decode(scan, "81034569999000000001");
        Dialog success = latestShowing(Scan4MoneyScanSuccessDialog.class);
        assertEquals("+0.30元", text(success, R.id.scan4money_dialog_scan_success_tv_bonus));
        assertEquals(before + 1, part().getJSONArray("scans").length());

        decode(scan, "81034569999000000002"); // ignored while the dialog is open
        success.findViewById(R.id.scan4money_dialog_scan_success_tv_ok).performClick();
        // Idling the main looper lets the dismissal run before the next decode, so the repeat is
        // not dropped as if the dialog were still open.
        shadowOf(Looper.getMainLooper()).idle();
        decode(scan, "81034569999000000001");
        Dialog already = latestShowing(Scan4MoneyScanAlreadyDialog.class);
        assertEquals("扫码人：王店长", text(already, R.id.scan4money_dialog_scan_already_tv_user_name));
        // Still before + 1: neither the dropped code nor the repeat added a scan.
        assertEquals(before + 1, part().getJSONArray("scans").length());
    }

    /**
     * Walks the failure paths. A code the server refuses shows its message in the error dialog. A
     * reply with status 3 shows no result dialog. Campaign 999 gets an error. The first scan
     * screen still scans after all of them.
     */
    @Test
    public void refusedScansShowWhyAndScanningGoesOn() throws Exception {
        ScanCodeEarnMoneyScanActivity scan = openScan(103);
        decode(scan, "81012340000000000099");
        Dialog refused = latestShowing(Scan4MoneyScanErrorDialog.class);
        assertEquals("该追溯码不是复方板蓝根颗粒的追溯码", text(refused, R.id.scan4money_dialog_scan_error_tv_message));
        refused.findViewById(R.id.scan4money_dialog_scan_error_tv_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // For this block every submission returns {"status":3}; finally restores the normal
        // handler even if the wait below times out.
        server.register(SCAN_PATH, true, (r, st) -> new JSONObject().put("status", 3));
        try {
            decode(scan, "81034560000000000098");
            // The latest dialog here is the loading one; its closing with nothing newer shown is
            // how a status 3 reply is expected to end.
            Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes, no result dialog
        } finally {
            server.register(SCAN_PATH, true, Scan4MoneyEndpoints::scanCode);
        }
        ScanCodeEarnMoneyScanActivity gone = openScan(999);
        decode(gone, "81034560000000000097");
        assertEquals("活动不存在", text(latestShowing(Scan4MoneyScanErrorDialog.class), R.id.scan4money_dialog_scan_error_tv_message));
        // The original screen on campaign 103 still accepts codes after the refusals and the
        // status 3 reply.
        decode(scan, "81034560000000000097");
        assertTrue(latestShowing(Scan4MoneyScanSuccessDialog.class).isShowing());
    }

    /**
     * Compares the records list with the stored scans for each period. Today runs from midnight to
     * now, and yesterday from the previous midnight to one millisecond before today. The last
     * seven days are today plus six days back. The custom range, confirmed with its defaults, is
     * expected to cover today.
     */
    @Test
    public void recordsByPeriodWithTotals() {
        ScanCodeEarnMoneyScanRecordActivity records = Robolectric.buildActivity(ScanCodeEarnMoneyScanRecordActivity.class).setup().get();
        MultiStateView state = records.findViewById(R.id.scan4money_scan_record_state_view);
        RecyclerView list = records.findViewById(R.id.scan4money_scan_record_recycler_view);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // day is 24 * 3,600,000 = 86,400,000 ms, so yesterday spans [today - 86,400,000, today -
        // 1].
        long now = System.currentTimeMillis(), today = startOfToday(), day = 24 * 3600_000L;

        Backend.waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
        assertRecords(records, adapter, today, now);
        records.findViewById(R.id.scan4money_scan_record_tv_yesterday).performClick();
        // The loading state is set at once on the click, before any reply arrives.
        assertEquals(MultiStateView.VIEW_STATE_LOADING, state.getViewState());
        Backend.waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
        assertRecords(records, adapter, today - day, today - 1);
        records.findViewById(R.id.scan4money_scan_record_tv_nearly_seven_day).performClick();
        Backend.waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
        // Now is read at assertion time, so every scan up to that moment falls inside the range.
        assertRecords(records, adapter, today - 6 * day, System.currentTimeMillis());

        records.findViewById(R.id.scan4money_scan_record_tv_other_time).performClick();
        // Confirming the picker without changes selects the custom tab and is expected to query
        // today, from midnight to its last millisecond.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(records.findViewById(R.id.scan4money_scan_record_tv_other_time).isSelected());
        Backend.waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_CONTENT);
        assertRecords(records, adapter, today, today + day - 1);
    }

    /**
     * User 13900000003 is in no store, so the records request ends in a toast and the error view.
     * Tapping the error view retries, going through loading and back to error.
     */
    @Test
    public void recordsShowTheErrorStateForAUserInNoStore() {
        AuthManager.logout();
        Backend.logIn("13900000003");
        ScanCodeEarnMoneyScanRecordActivity records = Robolectric.buildActivity(ScanCodeEarnMoneyScanRecordActivity.class).setup().get();
        MultiStateView state = records.findViewById(R.id.scan4money_scan_record_state_view);
        Backend.waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
        assertEquals("您还未加入药店", ShadowToast.getTextOfLatestToast());

        state.getView(MultiStateView.VIEW_STATE_ERROR).findViewById(R.id.universal_error_cl).performClick();
        assertEquals(MultiStateView.VIEW_STATE_LOADING, state.getViewState());
        Backend.waitFor(() -> state.getViewState() == MultiStateView.VIEW_STATE_ERROR);
    }

    /**
     * Checks the transfer screen opened from home. Submit starts disabled, and too large or
     * malformed amounts are refused without closing. A 0.10 transfer adds to entry 1's balance,
     * lowers available() and finishes with RESULT_CODE. Handed back to home, that result reloads
     * its bonus.
     */
    @Test
    public void transferMovesTheBonusAndHomeReloads() throws Exception {
        ScanCodeEarnMoneyHomeActivity home = openHome();
        home.findViewById(R.id.scan4money_home_header_tv_transfer).performClick();
        Intent intent = transferStarted(home);
        ScanCodeEarnMoneyTransferActivity transfer = Robolectric.buildActivity(ScanCodeEarnMoneyTransferActivity.class, intent).setup().get();
        TextView bonus = transfer.findViewById(R.id.scan4money_transfer_tv_bonus);
        // Captured before any transfer, since available() drops once one is recorded.
        double before = available();
        Backend.waitFor(() -> String.format("%.2f", before).equals(bonus.getText().toString()));
        assertEquals(View.GONE, transfer.findViewById(R.id.scan4money_transfer_tv_tips).getVisibility());
        View submit = transfer.findViewById(R.id.scan4money_transfer_bt_submit);
        assertFalse(submit.isEnabled());

        EditText money = transfer.findViewById(R.id.scan4money_transfer_et_money);
        money.setText("9999");
        submit.performClick();
        // 9999 is expected to exceed the available bonus; the refusal comes back as a toast and
        // the screen stays open.
        Backend.waitFor(() -> "转出金额超过可转出奖励金".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(transfer.isFinishing());

        // A lone dot must be refused with a toast instead of being parsed as a number.
        money.setText(".");
        submit.performClick(); // was: NumberFormatException
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(transfer.isFinishing());

        JSONObject entry = part().getJSONObject("entries").getJSONObject("1");
        double balance = entry.getDouble("balance");
        money.setText("0.10");
        submit.performClick();
        Backend.waitFor(transfer::isFinishing);
        // A 0.001 tolerance is needed because the amounts are doubles and 0.10 has no exact binary
        // form.
        assertEquals(balance + 0.10, entry.getDouble("balance"), 0.001);
        assertEquals(before - 0.10, available(), 0.001);
        assertEquals(ScanCodeEarnMoneyTransferActivity.RESULT_CODE, shadowOf(transfer).getResultCode());

        TextView homeBonus = home.findViewById(R.id.scan4money_home_header_tv_bonus);
        // Robolectric does not route a result back by itself. The transfer's code and intent are
        // handed to home with the original intent, which identifies the request.
        shadowOf(home).receiveResult(intent, shadowOf(transfer).getResultCode(), shadowOf(transfer).getResultIntent());
        Backend.waitFor(() -> String.format("%.2f", available()).equals(homeBonus.getText().toString()));
    }

    /** Opens the home as the phone would, through its newInstance from a screen. */
    private static ScanCodeEarnMoneyHomeActivity openHome() {
        // A plain host activity receives whatever newInstance starts; next(host) takes that
        // intent, and the home is built from it, so any extras newInstance adds are present.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanCodeEarnMoneyHomeActivity.newInstance(host);
        return Robolectric.buildActivity(ScanCodeEarnMoneyHomeActivity.class, next(host)).setup().get();
    }

    /** The transfer screen the home started for its result (request 4097). */
    private static Intent transferStarted(Activity home) {
        // A one-element array, because the lambda can only assign through an effectively final
        // reference.
        Intent[] found = {null};
        Backend.waitFor(() -> {
            // Drains intents started for a result, skipping any whose request code is not 4097. It
            // polls because the start can follow an asynchronous check.
            for (ShadowActivity.IntentForResult r; found[0] == null && (r = shadowOf(home).getNextStartedActivityForResult()) != null; ) {
                if (r.requestCode == 4097) found[0] = r.intent;
            }
            return found[0] != null;
        });
        assertEquals(ScanCodeEarnMoneyTransferActivity.class.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    /**
     * Builds a campaign carrying only eventId and passes it through newInstance; the server scores
     * codes against that id, with 103 rewarding and 999 refused.
     */
    private static ScanCodeEarnMoneyScanActivity openScan(int eventId) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ScanActivityModel.ActivityData data = new ScanActivityModel.ActivityData();
        data.eventId = eventId;
        ScanCodeEarnMoneyScanActivity.newInstance(host, data);
        return Robolectric.buildActivity(ScanCodeEarnMoneyScanActivity.class, next(host)).setup().get();
    }

    /** A code as the capture handler hands it on (DECODE_SUCCEEDED). */
    private static void decode(ScanCodeEarnMoneyScanActivity scan, String code) {
        // Calls handleDecode directly, bypassing the camera. The CODE_128 Result has null raw
        // bytes and points, and the other two arguments are null and 1f.
        scan.handleDecode(new Result(code, null, null, BarcodeFormat.CODE_128), null, 1f);
    }

    /**
     * Waits until the most recent dialog is of this type and showing; an older showing dialog of
     * another type does not count.
     */
    private static Dialog latestShowing(Class<? extends Dialog> type) {
        Backend.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Recounts store 1001's scans whose t lies in [from, to], both ends inclusive, then checks the
     * adapter size and both header texts; e.g. two scans of 0.30 give "共2条记录" and "累计收益0.60元".
     */
    private void assertRecords(Activity records, BaseQuickAdapter<?, ?> adapter, long from, long to) {
        int count = 0;
        double sum = 0;
        for (JSONObject scan : storeScans()) {
            long t = scan.optLong("t");
            if (t >= from && t <= to) {
                count++;
                sum += scan.optDouble("subsidized");
            }
        }
        assertEquals(count, adapter.getData().size());
        assertEquals("共" + count + "条记录", text(records, R.id.scan4money_scan_record_tv_total_numbers));
        assertEquals(String.format("累计收益%.2f元", sum), text(records, R.id.scan4money_scan_record_tv_total_bonus));
    }

    /**
     * Returns the Scan4Money section that tests edit and read in place. Checked exceptions are
     * wrapped so that lambdas can call it.
     */
    private JSONObject part() {
        try {
            return server.state().part("Scan4Money");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps only scans whose storeId is 1001; optInt gives 0 for a missing storeId, so such scans
     * are left out.
     */
    private java.util.List<JSONObject> storeScans() {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray scans = part().optJSONArray("scans");
        for (int i = 0; i < scans.length(); i++) {
            if (scans.optJSONObject(i).optInt("storeId") == 1001) out.add(scans.optJSONObject(i));
        }
        return out;
    }

    /** Store 1001's rewards less what it moved out. */
    private double available() {
        // Sums the subsidized values, subtracts the transfers, then rounds to cents, so float
        // drift such as 0.1 + 0.2 = 0.30000000000000004 ends as 0.3.
        double sum = 0;
        for (JSONObject scan : storeScans()) sum += scan.optDouble("subsidized");
        JSONArray transfers = part().optJSONArray("transfers");
        for (int i = 0; i < transfers.length(); i++) {
            if (transfers.optJSONObject(i).optInt("storeId") == 1001) sum -= transfers.optJSONObject(i).optDouble("amount");
        }
        return Math.round(sum * 100) / 100.0;
    }

    private int running() {
        // optString returns "" for a missing endTime as well, so an event without one also counts
        // as running.
        JSONArray events = part().optJSONArray("events");
        int n = 0;
        for (int i = 0; i < events.length(); i++) if (events.optJSONObject(i).optString("endTime").isEmpty()) n++;
        return n;
    }

    /**
     * Local midnight of the current day, in the default time zone; the today, yesterday and
     * seven-day ranges are built from it.
     */
    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A RecyclerView binds no holders until it has a size, so it is measured and laid out at a
     * fixed 480x800.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Clicks the view that withText finds for the label in the dialog's window, so the test needs
     * no button id.
     */
    private static void click(Dialog dialog, String label) {
        View button = withText(dialog.getWindow().getDecorView(), label);
        button.performClick();
    }
}
