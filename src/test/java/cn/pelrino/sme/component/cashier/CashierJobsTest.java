/*
 * Drives the cashier screens end to end under Robolectric. Each test logs in through Backend,
 * builds HomeActivity, starts a flow with a CashierManager call and turns every started Intent
 * into a live activity with open(). Assertions check both what the screens show and what the
 * server's JSON state for store 1001 holds, read through store(), bill(), lastOrder() and count().
 * Any check that depends on a server reply is polled with Backend.waitFor instead of being
 * asserted at once. Helpers at the end walk view trees, tap through picker dialogs and space out
 * guarded taps.
 */
package cn.pelrino.sme.component.cashier;

import static cn.pelrino.sme.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.baseviews.VerifyCodeView;
import cn.pelrino.sme.base.baseviews.locationselector.AreaModel;
import cn.pelrino.sme.base.baseviews.locationselector.LocationSelectorView;
import cn.pelrino.sme.component.cashier.activity.ApplyWebViewActivity;
import cn.pelrino.sme.component.cashier.activity.BillDetailActivity;
import cn.pelrino.sme.component.cashier.activity.CashierDashboardActivity;
import cn.pelrino.sme.component.cashier.activity.CashierDetailActivity;
import cn.pelrino.sme.component.cashier.activity.CashierRecordListActivity;
import cn.pelrino.sme.component.cashier.activity.CollectQRCodeActivity;
import cn.pelrino.sme.component.cashier.activity.ModifyBankcardActivityActivity;
import cn.pelrino.sme.component.cashier.activity.MyQRCodeActivity;
import cn.pelrino.sme.component.cashier.activity.WithdrawActivity;
import cn.pelrino.sme.component.cashier.activity.WithdrawHistoryActivity;
import cn.pelrino.sme.component.cashier.adapter.Cashier_bill_Item_Adapter;
import cn.pelrino.sme.component.cashier.adapter.WithdrawHistoryAdapter;
import cn.pelrino.sme.component.cashier.fragment.ExpendFragment;
import cn.pelrino.sme.component.cashier.fragment.IncomeFragment;
import cn.pelrino.sme.component.cashier.model.BillRecordModel;
import cn.pelrino.sme.component.cashier.model.WithdrawHistoryModel;
import cn.pelrino.sme.component.cashier.widgets.DateFilterDialog;
import cn.pelrino.sme.config.AppConfig;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.home.HomeActivity;
import standin.server.StandInServer;

import com.eltetor.baseview.widget.UniversalDialogV2;
import com.github.mikephil.charting.charts.LineChart;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * The cashier jobs. Home has no cashier tile in this version, so each flow starts where the phone
 * would start it: CashierManager's public calls, made from home.
 */
@RunWith(RobolectricTestRunner.class)
public class CashierJobsTest {

    /**
     * Shared server from Backend; its state() is the JSON tree that store() locks on and reads, so
     * assertions see what each request changed.
     */
    private StandInServer server;
    /**
     * Launching activity for every CashierManager entry point; open(home, ...) reads the intents
     * it started.
     */
    private HomeActivity home;

    /**
     * Runs before every test. Logging in happens before HomeActivity is built, so home and every
     * cashier screen opened from it see that account; tests that need another account log out and
     * in again themselves.
     */
    @Before
    public void setUp() {
        server = Backend.server();
        Backend.logIn("13900000001");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void collectQrCodeShowsTheStoreAndSwitchesNotification() throws Exception {
        CollectQRCodeActivity collect = openCollect();
        Switch notification = collect.findViewById(R.id.collect_qrcode_sw_notification);

        // The store name shown must be the one in AuthManager's current user info, not a value
        // from the screen's own reply.
        assertEquals(AuthManager.getUserInfo().storeName, text(collect, R.id.collect_qrcode_tv_store_name));
        // openCollect already waited for the switch to be on, so the first click turns it off;
        // each wait polls the server's store record until its notification flag follows the
        // switch.
        notification.performClick();
        Backend.waitFor(() -> !store().optBoolean("notification"));
        notification.performClick();
        Backend.waitFor(() -> store().optBoolean("notification"));
    }

    @Test
    public void myQrPlateShowsTheMailedStatusAndSavesTheImage() {
        CollectQRCodeActivity collect = openCollect();
        collect.findViewById(R.id.collect_myqrcode_tv).performClick();
        MyQRCodeActivity plate = open(collect, MyQRCodeActivity.class);
        ImageView pic = plate.findViewById(R.id.img_pic);
        // The plate image arrives with the page reply, so the status text is checked only once the
        // ImageView holds a drawable.
        Backend.waitFor(() -> pic.getDrawable() != null);
        assertEquals("已寄出，请注意查收", text(plate, R.id.tv_send_status));

        // Both storage permissions are granted before the save tap, and a Gallery provider is
        // registered under MediaStore's authority so the media insert the app makes can be read
        // back from gallery.added.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery gallery = new Gallery();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        // The save button is guarded against fast clicks; advancing the clock 1.1 s separates it
        // from the earlier tap on the plate entry.
        pastFastClick();
        plate.findViewById(R.id.tv_savePic).performClick();

        // The latest toast is read as the saved file's path: it must lie under
        // AppConfig.PATH_PICTURES with an IMG_ prefix, be non-empty on disk, and equal the DATA
        // column of the first row inserted into the gallery.
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path, path.startsWith(AppConfig.PATH_PICTURES + "/IMG_") && new File(path).length() > 0);
        assertEquals(path, gallery.added.get(0).getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void recordTabsPageBetweenIncomeAndExpenseAndFilterByDate() throws Exception {
        CashierRecordListActivity records = openRecords();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -2);
        // since is midnight two days ago; until is the last millisecond of today (midnight plus
        // 86,400,000 minus 1), so the window covers three whole days, bounds inclusive as count()
        // treats them.
        long since = startOfDay(from), until = startOfDay(Calendar.getInstance()) + 86_400_000L - 1;
        // Both adapters are fetched once and polled afterwards, so their contents must be
        // refreshed in place rather than replaced.
        Cashier_bill_Item_Adapter income = list(records, IncomeFragment.class), expense = list(records, ExpendFragment.class);
        // With paid false, every bill and every withdrawal in the window counts, whatever its
        // status; income rows must match bills and expense rows must match withdrawals.
        Backend.waitFor(() -> rows(income) == count("bills", since, until, false) && rows(expense) == count("withdrawals", since, until, false));

        ViewPager pager = records.findViewById(R.id.integral_vPager);
        ((ViewGroup) ((ViewGroup) records.findViewById(R.id.cashier_tabTitle)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        records.findViewById(R.id.iv_dateFilter).performClick();
        DateFilterDialog filter = (DateFilterDialog) ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.tv_confirm).performClick(); // its default range: today
        long today = startOfDay(Calendar.getInstance());
        // After confirming, both lists must shrink to today alone; until is reused because it
        // already ends today.
        Backend.waitFor(() -> rows(income) == count("bills", today, until, false) && rows(expense) == count("withdrawals", today, until, false));
        // A valid range closes the dialog, unlike the refused ranges in
        // dateFilterRefusesLongAndReversedRanges.
        assertFalse(filter.isShowing());
    }

    @Test
    public void recordsSurviveRecreationAndStillFilter() {
        CollectQRCodeActivity collect = openCollect();
        collect.findViewById(R.id.collect_qrcode_tv_cash_flow).performClick();
        // Built from the intent collect actually started, so the record list gets the same extras
        // as in openRecords.
        org.robolectric.android.controller.ActivityController<CashierRecordListActivity> controller =
                Robolectric.buildActivity(CashierRecordListActivity.class, shadowOf(collect).getNextStartedActivity()).setup();
        controller.recreate(); // as on rotation
        // After recreate, controller.get() returns the new instance; list() then reads the
        // fragments attached to it, so the filter must reach the rebuilt fragments, not the ones
        // from before recreation.
        CashierRecordListActivity records = controller.get();
        records.findViewById(R.id.iv_dateFilter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick(); // its default range: today
        long today = startOfDay(Calendar.getInstance()), until = today + 86_400_000L - 1;
        Cashier_bill_Item_Adapter income = list(records, IncomeFragment.class);
        Backend.waitFor(() -> rows(income) == count("bills", today, until, false));
    }

    @Test
    public void withdrawTypingWithoutABalanceKeepsZero() {
        // Logs out the account setUp signed in, so the next login replaces it.
        AuthManager.logout();
        Backend.logIn("13900000003"); // no store: the page info fails, so the balance never loads
        CashierManager.enterWithdraw(home);
        WithdrawActivity withdraw = open(home, WithdrawActivity.class);
        // Once this toast shows, the page info request has finished, so the balance is known to
        // stay unset when the amount is typed.
        Backend.waitFor(() -> "您还未加入药店".equals(ShadowToast.getTextOfLatestToast()));
        EditText amount = withdraw.findViewById(R.id.withdraw_edt_input_money);
        amount.setText("5"); // was: StackOverflowError
        // With no balance loaded, the field is expected to hold "0" after typing 5, the same
        // clamping to the available amount that withdrawAmountStaysWithinBalanceAndTwoDecimals
        // shows with a real balance.
        assertEquals("0", amount.getText().toString());
    }

    @Test
    public void withdrawOfAPointAloneAsksForAnAmount() {
        WithdrawActivity withdraw = openWithdraw();
        ((EditText) withdraw.findViewById(R.id.withdraw_edt_input_money)).setText(".");
        // A lone point must count as no amount, giving the same toast as an empty field.
        withdraw.findViewById(R.id.withdraw_btn_apply).performClick(); // was: NumberFormatException
        assertEquals(withdraw.getString(R.string.withdraw_toast_please_type_amount), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordDetailShowsTheBillAndRefundsIt() throws Exception {
        CashierRecordListActivity records = openRecords();
        Cashier_bill_Item_Adapter income = list(records, IncomeFragment.class);
        // Waits for income rows before reading the balance, so the snapshot is taken from the same
        // loaded store the refund later changes.
        Backend.waitFor(() -> rows(income) > 0);
        double balance = store().getDouble("balance");

        // Bill 2004 is in the store's bills; tapItem finds the day it sits under and taps its
        // inner row, as a user would.
        tapItem(records, income, 2004);
        CashierDetailActivity detail = open(records, CashierDetailActivity.class);
        // The order number fills in only from the detail reply, so its "SE" prefix marks the page
        // as loaded before the other fields are read.
        Backend.waitFor(() -> text(detail, R.id.tv_provider_orderSN).startsWith("SE"));
        assertEquals("+¥ 128.00", text(detail, R.id.tv_total_money));
        assertTrue(text(detail, R.id.tv_current_state).contains("已入账"));
        assertEquals("支付宝", text(detail, R.id.tv_pay_channel));
        detail.findViewById(R.id.bt_confirm_refound).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) refund.findViewById(R.id.tv_refund_money)).getText().toString().endsWith("128.00"));
        // The refund confirm tap is guarded against fast clicks, so the clock is moved past the
        // guard after the refund button tap.
        pastFastClick();
        refund.findViewById(R.id.tv_confirm).performClick();

        // A successful refund finishes the detail screen; the server-side status then reads 4, the
        // value the next test passes as already refunded.
        Backend.waitFor(detail::isFinishing);
        assertEquals(4, bill(2004).getInt("status"));
        // The balance falls by 127.23, not the full 128.00 shown on the bill.
        assertEquals(balance - 127.23, store().getDouble("balance"), 0.001); // the credited part leaves the balance
    }

    @Test
    public void refundIsOfferedOnlyForPaidIncome() {
        // Opens the detail of bill 2005 directly with status 4; the refund button must be hidden
        // both before the reply arrives and after the state text has loaded.
        CashierManager.enterCashierDetail(home, 2005, true, 4); // already refunded
        CashierDetailActivity refunded = open(home, CashierDetailActivity.class);
        assertEquals(View.GONE, refunded.findViewById(R.id.bt_confirm_refound).getVisibility());
        Backend.waitFor(() -> text(refunded, R.id.tv_current_state).equals("退款成功"));
        assertEquals(View.GONE, refunded.findViewById(R.id.bt_confirm_refound).getVisibility());
    }

    @Test
    public void dashboardShowsTodaysTotalsOnAnHourChart() throws Exception {
        CashierRecordListActivity records = openRecords();
        records.findViewById(R.id.iv_tables).performClick();
        CashierDashboardActivity dashboard = open(records, CashierDashboardActivity.class);
        long today = startOfDay(Calendar.getInstance());
        // With paid true, only bills whose status is 1 or 5 count, matching what the dashboard
        // reports as today's bills.
        int paid = count("bills", today, today + 86_400_000L - 1, true);
        LineChart chart = dashboard.findViewById(R.id.chart_today);
        LineDataSet line = (LineDataSet) chart.getData().getDataSetByIndex(0);

        Backend.waitFor(() -> line.getEntryCount() > 0);
        assertEquals(String.valueOf(paid), text(dashboard, R.id.tv_billsnumber));
        // The applied-bills entry shows only when today has at least one paid bill.
        assertEquals(paid > 0 ? View.VISIBLE : View.GONE, dashboard.findViewById(R.id.tv_apply_bill_detail).getVisibility());
        // X values are minutes from midnight, so adjacent hourly points differ by 60, and the
        // formatter turns the first point's x into "00:00".
        assertEquals(60, line.getEntryForIndex(1).getX() - line.getEntryForIndex(0).getX(), 0); // minutes, a point an hour
        assertEquals("00:00", chart.getXAxis().getValueFormatter().getFormattedValue(line.getEntryForIndex(0).getX()));
    }

    @Test
    public void dashboardOverSeveralDaysChartsByDay() throws Exception {
        // Opens the dashboard from home with null as the second argument.
        CashierManager.enterDataTablesPage(home, null);
        CashierDashboardActivity dashboard = open(home, CashierDashboardActivity.class);
        LineChart chart = dashboard.findViewById(R.id.chart_today);
        LineDataSet line = (LineDataSet) chart.getData().getDataSetByIndex(0);
        Backend.waitFor(() -> line.getEntryCount() > 0);

        dashboard.findViewById(R.id.rl_datafilter).performClick();
        DateFilterDialog filter = (DateFilterDialog) ShadowDialog.getLatestDialog();
        // Moves the start date three days back; together with today that makes four days, so the
        // chart must settle at four entries, one per day.
        pick(filter, R.id.ll_start, -3);
        filter.findViewById(R.id.tv_confirm).performClick();

        Backend.waitFor(() -> line.getEntryCount() == 4);
        // Over several days, x steps by 1 per day, and labels take the two-digit, dot, two-digit
        // form.
        assertEquals(1, line.getEntryForIndex(1).getX() - line.getEntryForIndex(0).getX(), 0); // days, a point a day
        assertTrue(chart.getXAxis().getValueFormatter().getFormattedValue(line.getEntryForIndex(0).getX()).matches("\\d\\d\\.\\d\\d"));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -3);
        long from = startOfDay(start);
        // The bill count covers from midnight three days ago through 4 × 86,400,000 − 1 ms later,
        // which is the last millisecond of today.
        assertEquals(String.valueOf(count("bills", from, from + 4 * 86_400_000L - 1, true)), text(dashboard, R.id.tv_billsnumber));
    }

    @Test
    public void todaysAppliedBillsGrowWhenABillIsApplied() throws Exception {
        CashierManager.enterDataTablesPage(home, null);
        CashierDashboardActivity dashboard = open(home, CashierDashboardActivity.class);
        View billIcon = dashboard.findViewById(R.id.tv_apply_bill_detail);
        // The bill count text is filled by the reply, so the icon's visibility is checked only
        // once that text is non-empty.
        Backend.waitFor(() -> !text(dashboard, R.id.tv_billsnumber).isEmpty());
        assertEquals(View.VISIBLE, billIcon.getVisibility()); // the seed has a bill paid minutes ago
        billIcon.performClick();
        BillDetailActivity bills = open(dashboard, BillDetailActivity.class);
        ListView list = bills.findViewById(R.id.lv_listview);
        // Waits until the list matches the server's applyBills array, so before is the count the
        // server holds, not a half-loaded list.
        Backend.waitFor(() -> store().optJSONArray("applyBills").length() == list.getAdapter().getCount());
        int before = list.getAdapter().getCount();

        pastFastClick();
        // Requesting a bill is guarded against fast clicks, hence pastFastClick first; the new
        // bill must appear as one extra row at index before, the end of the list.
        bills.findViewById(R.id.tv_getBills).performClick();

        Backend.waitFor(() -> list.getAdapter().getCount() == before + 1);
        // The new row is built straight from the adapter to reach its copy button; the copied text
        // must end in .xls.
        View row = list.getAdapter().getView(before, null, list);
        row.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) bills.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith(".xls"));
    }

    @Test
    public void withdrawSendsTheAmountAndConfirmsWithTheTextedCode() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        // Balance and withdrawal count are snapshotted before applying, so the checks after the
        // withdrawal can compare against them.
        double balance = store().getDouble("balance");
        int made = store().getJSONArray("withdrawals").length();
        assertEquals("尾号8866 储蓄卡", text(withdraw, R.id.withdraw_tv_bank_card_tail));
        // The bottom description must equal the SE_CASHIER_WITHDRAW_PAGE_TIP value from the
        // server's sysConf, which arrives with the page reply.
        Backend.waitFor(() -> text(withdraw, R.id.withdraw_tv_bottom_description).equals(server.state().sysConf.optString("SE_CASHIER_WITHDRAW_PAGE_TIP")));
        ((EditText) withdraw.findViewById(R.id.withdraw_edt_input_money)).setText("100");

        // The SMS dialog's title must carry the logged-in number masked in the middle.
        UniversalDialogV2 dialog = apply(withdraw);
        assertTrue(dialog.getTitleTextView().getText().toString().contains("139****0001"));
        // Types the code the server stored on the newest order, so this is the correct code.
        confirm(dialog, lastOrder().getString("smsCode"));

        // Success finishes the withdraw screen only: home stays open, the balance drops by exactly
        // 100 and one withdrawal is added.
        Backend.waitFor(withdraw::isFinishing);
        assertEquals("提现申请已提交，预计1-3个工作日到账", ShadowToast.getTextOfLatestToast());
        assertEquals(balance - 100, store().getDouble("balance"), 0.001);
        assertEquals(made + 1, store().getJSONArray("withdrawals").length());
        assertFalse(home.isFinishing());
        // A fresh withdraw screen must show the lowered balance, formatted with two decimals as
        // %.2f gives it.
        assertTrue(text(openWithdraw(), R.id.withdraw_tv_available).endsWith(String.format("%.2f", balance - 100)));
    }

    @Test
    public void withdrawAmountStaysWithinBalanceAndTwoDecimals() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        EditText amount = withdraw.findViewById(R.id.withdraw_edt_input_money);
        // The balance formatted with two decimals is the text the "all" button and the upper clamp
        // are both expected to produce.
        String all = String.format("%.2f", store().getDouble("balance"));

        withdraw.findViewById(R.id.withdraw_btn_all).performClick();
        assertEquals(all, amount.getText().toString());
        // An amount above the balance is replaced by the whole balance.
        amount.setText("99999999");
        assertEquals(all, amount.getText().toString());
        // A third decimal is cut, not rounded: 12.345 becomes 12.34.
        amount.setText("12.345");
        assertEquals("12.34", amount.getText().toString());
        // A leading zero is dropped ("05" becomes "5"), and an emptied field becomes "0".
        amount.setText("05");
        assertEquals("5", amount.getText().toString());
        amount.setText("");
        assertEquals("0", amount.getText().toString());

        // A zero amount is refused with the please-type-amount toast, and no SMS dialog opens.
        withdraw.findViewById(R.id.withdraw_btn_apply).performClick();
        assertEquals(withdraw.getString(R.string.withdraw_toast_please_type_amount), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UniversalDialogV2);
    }

    @Test
    public void withdrawWithAWrongCodeIsRefused() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        double balance = store().getDouble("balance");
        ((EditText) withdraw.findViewById(R.id.withdraw_edt_input_money)).setText("10");
        UniversalDialogV2 dialog = apply(withdraw);
        String right = lastOrder().getString("smsCode");

        // Picks a code that cannot match: "000000" unless that is the right one, otherwise
        // "111111".
        confirm(dialog, right.equals("000000") ? "111111" : "000000");

        // A wrong code shows its toast, keeps the screen open and leaves the server's balance
        // unchanged.
        Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        assertEquals(balance, store().getDouble("balance"), 0.001);
    }

    @Test
    public void withdrawHistoryListsTheWithdrawalsOfTheChosenRange() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        withdraw.findViewById(R.id.llNavRight).performClick();
        WithdrawHistoryActivity history = open(withdraw, WithdrawHistoryActivity.class);
        ListView list = history.findViewById(R.id.withdraw_history_lv_history);
        long today = startOfDay(Calendar.getInstance()), until = today + 86_400_000L - 1;
        // The history first shows today's withdrawals only.
        Backend.waitFor(() -> items((WithdrawHistoryAdapter) list.getAdapter()) == count("withdrawals", today, until, false));

        history.findViewById(R.id.llNavRight).performClick();
        DateFilterDialog filter = (DateFilterDialog) ShadowDialog.getLatestDialog();
        // Widens the start five days back; the expected count runs from that midnight through the
        // end of today.
        pick(filter, R.id.ll_start, -5);
        filter.findViewById(R.id.tv_confirm).performClick();

        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -5);
        int expected = count("withdrawals", startOfDay(from), until, false);
        // The seeded data must give at least three withdrawals in the wider range, so the final
        // wait checks a list with content.
        assertTrue(expected >= 3);
        Backend.waitFor(() -> items((WithdrawHistoryAdapter) list.getAdapter()) == expected);
    }

    @Test
    public void changeBankCardPageShowsThePagesToastByType() throws Exception {
        WithdrawActivity withdraw = openWithdraw();
        withdraw.findViewById(R.id.withdraw_tv_changeCard).performClick();
        ModifyBankcardActivityActivity page = open(withdraw, ModifyBankcardActivityActivity.class);
        WebView web = page.findViewById(R.id.sme_webview_activity_webview);
        // The page loads the bind-card URL with the session token as its token query parameter.
        assertEquals(HttpConfig.URL_changeBindCard + "?token=" + AuthManager.getToken(), shadowOf(web).getLastLoadedUrl());
        // The page's script reaches the screen through the JavaScript interface registered as
        // "Android"; call() invokes its methods as the script would.
        Object js = shadowOf(web).getJavascriptInterface("Android");

        // Type "1" must show the success icon and type "0" the failed icon, each with the text the
        // script sent.
        call(js, "showToast", "{\"type\":\"1\",\"text\":\"绑定成功\"}");
        assertToast("绑定成功", R.drawable.toast_success);
        call(js, "showToast", "{\"type\":\"0\",\"text\":\"绑定失败\"}");
        assertToast("绑定失败", R.drawable.toast_failed);
    }

    @Test
    public void applyPageSendsTheChosenAreaAndClosesOnConfirm() throws Exception {
        // The ftp address starts no activity, while the server's own apply page opens
        // ApplyWebViewActivity.
        CashierManager.enterApply(home, "ftp://127.0.0.1/apply");
        assertNull(shadowOf(home).getNextStartedActivity());
        CashierManager.enterApply(home, server.baseUrl() + "zdy/web/cashier/apply.html");
        ApplyWebViewActivity apply = open(home, ApplyWebViewActivity.class);
        WebView web = apply.findViewById(R.id.sme_webview_activity_webview);
        Object js = shadowOf(web).getJavascriptInterface("Android");

        // Asks for an area with onArea as the callback name; idling the main looper lets the
        // selector fragment be committed before it is looked up by its tag.
        call(js, "uploadLocation", "{\"_callFuncName\":\"onArea\"}");
        shadowOf(Looper.getMainLooper()).idle();
        LocationSelectorView selector = (LocationSelectorView) apply.getSupportFragmentManager().findFragmentByTag(apply.getString(R.string.join_store_location));
        ListView areas = selector.getView().findViewById(R.id.location_selector_province_lv);
        // One-element array so the lambda can read the name updated in the loop; it holds the
        // first area name shown at the previous level.
        String[] first = {null};
        for (int level = 0; level < 3; level++) {
            // Each level waits until the list holds a different first entry than the level before,
            // which marks that the next level has loaded, then taps that first entry.
            Backend.waitFor(() -> areas.getAdapter().getCount() > 0 && !((AreaModel) areas.getAdapter().getItem(0)).name.equals(first[0]));
            first[0] = ((AreaModel) areas.getAdapter().getItem(0)).name;
            areas.performItemClick(areas.getAdapter().getView(0, null, areas), 0, 0);
        }
        // After the third pick, the chosen area must be passed back by loading a javascript:
        // onArea({...}) URL into the page.
        Backend.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript: onArea({"));

        // confirmCashier must finish the apply screen at once, with no wait.
        call(js, "confirmCashier", "{}");
        assertTrue(apply.isFinishing());
    }

    @Test
    public void dateFilterRefusesLongAndReversedRanges() {
        CashierRecordListActivity records = openRecords();
        records.findViewById(R.id.iv_dateFilter).performClick();
        DateFilterDialog filter = (DateFilterDialog) ShadowDialog.getLatestDialog();

        // A start 32 days back makes the range too long, so the cashier_datetime_filter toast
        // appears.
        pick(filter, R.id.ll_start, -32);
        filter.findViewById(R.id.tv_confirm).performClick();
        assertEquals(records.getString(R.string.cashier_datetime_filter), ShadowToast.getTextOfLatestToast());
        // Start today and end yesterday make the range reversed, which is refused with its own
        // toast.
        pick(filter, R.id.ll_start, 0);
        pick(filter, R.id.ll_end, -1);
        filter.findViewById(R.id.tv_confirm).performClick();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        // After both refusals the dialog stays open.
        assertTrue(filter.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so successive calls see successive
        // starts; the intent's target must be cls, and it is then built through create, start and
        // resume.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private CollectQRCodeActivity openCollect() {
        CashierManager.enterCollectQRCode(home);
        CollectQRCodeActivity collect = open(home, CollectQRCodeActivity.class);
        Switch notification = collect.findViewById(R.id.collect_qrcode_sw_notification);
        // Tests that toggle the switch rely on it starting checked.
        Backend.waitFor(notification::isChecked); // the seed has notifications on
        return collect;
    }

    private CashierRecordListActivity openRecords() {
        CollectQRCodeActivity collect = openCollect();
        collect.findViewById(R.id.collect_qrcode_tv_cash_flow).performClick();
        return open(collect, CashierRecordListActivity.class);
    }

    private WithdrawActivity openWithdraw() {
        CashierManager.enterWithdraw(home);
        WithdrawActivity withdraw = open(home, WithdrawActivity.class);
        // The available balance text appears only after the page reply, so tests can read store()
        // and the screen's balance after this returns.
        Backend.waitFor(() -> !text(withdraw, R.id.withdraw_tv_available).isEmpty());
        return withdraw;
    }

    /** Taps apply; returns the SMS code dialog the reply opens. */
    private static UniversalDialogV2 apply(WithdrawActivity withdraw) {
        withdraw.findViewById(R.id.withdraw_btn_apply).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UniversalDialogV2);
        return (UniversalDialogV2) ShadowDialog.getLatestDialog();
    }

    /** Types the code into the SMS code dialog and taps its OK. */
    private static void confirm(Dialog dialog, String code) {
        // The dialog's views are found by type and label from its decor view: the first
        // VerifyCodeView gets the code, and the first TextView reading the OK label is tapped.
        View root = dialog.getWindow().getDecorView();
        ((VerifyCodeView) find(root, v -> v instanceof VerifyCodeView)).setText(code);
        find(root, v -> v instanceof TextView && "确定".equals(((TextView) v).getText().toString())).performClick();
    }

    /** The phone's gallery (MediaStore): keeps what the app registers. */
    private static final class Gallery extends ContentProvider {
        /**
         * Rows inserted by the app, in order; insert returns the uri with the new row count as its
         * id, 1 for the first row, and the other operations do nothing.
         */
        final List<ContentValues> added = new ArrayList<>();

        @Override public Uri insert(Uri uri, ContentValues values) { added.add(values); return ContentUris.withAppendedId(uri, added.size()); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the picker behind a date row, moves its day wheel by days and submits. */
    private static void pick(DateFilterDialog filter, int row, int days) {
        filter.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), v -> v instanceof NumberPicker, wheels);
        // The third NumberPicker in depth-first order is taken as the day wheel.
        NumberPicker day = (NumberPicker) wheels.get(2);
        // Calls the wheel's own change listener with current value plus days (15 with −3 gives
        // 12), so the dialog's handler sees the change without the view being scrolled.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, day.getValue(), day.getValue() + days);
        find(picker.getWindow().getDecorView(), v -> v instanceof TextView && "确定".equals(((TextView) v).getText().toString())).performClick();
    }

    /**
     * Returns the first match in depth-first, parent-before-children order; throws
     * IndexOutOfBoundsException when nothing matches.
     */
    private static View find(View root, Predicate<View> p) {
        List<View> out = new ArrayList<>();
        collect(root, p, out);
        return out.get(0);
    }

    /**
     * Tests the view itself before its children, so a matching parent is listed ahead of any
     * matching descendants.
     */
    private static void collect(View v, Predicate<View> p, List<View> out) {
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
        }
    }

    /**
     * Returns the list adapter of the first attached fragment of the given class; an
     * AssertionError names the tab when none is attached.
     */
    private static Cashier_bill_Item_Adapter list(CashierRecordListActivity records, Class<? extends Fragment> tab) {
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return (Cashier_bill_Item_Adapter) ((ListView) f.getView().findViewById(R.id.lv_listview)).getAdapter();
        }
        throw new AssertionError(tab.getSimpleName() + " not attached");
    }

    /** Opens a record's detail the way the phone does: a tap on its row inside its day. */
    private static void tapItem(CashierRecordListActivity records, Cashier_bill_Item_Adapter days, int id) {
        // The outer adapter holds one entry per day; the matching day's view is built to reach its
        // inner list, and that list's row i is clicked with position and id both set to i.
        for (int d = 0; d < days.getCount(); d++) {
            List<BillRecordModel.ItemsBean> items = days.getItem(d).items;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).id != id) continue;
                ListView dayRows = days.getView(d, null, null).findViewById(R.id.lv_billList);
                dayRows.performItemClick(dayRows.getAdapter().getView(i, null, dayRows), i, i);
                return;
            }
        }
        throw new AssertionError("no record " + id);
    }

    private static int rows(Cashier_bill_Item_Adapter adapter) {
        int n = 0;
        // Sums records over every day group, since each adapter row is a whole day, not a single
        // record.
        for (BillRecordModel.DateHistoriesBean day : adapter.listItems) n += day.items.size();
        return n;
    }

    private static int items(WithdrawHistoryAdapter adapter) {
        int n = 0;
        // Each history entry is a group; its items are counted so the total matches
        // count("withdrawals", ...).
        for (int i = 0; i < adapter.getCount(); i++) n += ((WithdrawHistoryModel) adapter.getItem(i)).items.size();
        return n;
    }

    private JSONObject store() {
        // Locks the shared state while walking part "Cashier" → "stores" → "1001"; JSON errors
        // become unchecked so store() can be called inside the lambdas passed to Backend.waitFor.
        synchronized (server.state()) {
            try {
                return server.state().part("Cashier").getJSONObject("stores").getJSONObject("1001");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private JSONObject bill(int id) throws Exception {
        JSONArray bills = store().getJSONArray("bills");
        // Linear search of the store's bills by id; an AssertionError reports an id that is not
        // there.
        for (int i = 0; i < bills.length(); i++) if (bills.getJSONObject(i).getInt("id") == id) return bills.getJSONObject(i);
        throw new AssertionError("no bill " + id);
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = store().getJSONArray("orders");
        // The newest order is the last element; with no orders, index −1 makes getJSONObject
        // throw.
        return orders.getJSONObject(orders.length() - 1);
    }

    /** How many of the store's bills or withdrawals lie in from..to (as the stand-in holds them); paid: income that counts. */
    private int count(String kind, long from, long to, boolean paid) {
        // Each entry's t is compared inclusively against from and to, so a record at exactly
        // 23:59:59.999 still counts; an entry without t reads as 0 and falls outside.
        JSONArray all = store().optJSONArray(kind);
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject it = all.optJSONObject(i);
            boolean in = it.optLong("t") >= from && it.optLong("t") <= to;
            if (in && (!paid || it.optInt("status") == 1 || it.optInt("status") == 5)) n++;
        }
        return n;
    }

    private static long startOfDay(Calendar c) {
        // Clones the calendar so the caller's instance is not changed; for example 14:37:12.500
        // becomes 00:00:00.000 of the same day, in the default time zone.
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d.getTimeInMillis();
    }

    /** A page script's call on the screen's "Android" interface (its class is the screen's own). */
    private static void call(Object js, String method, String json) throws Exception {
        // Looks up a public one-String method by name; setAccessible lets it be invoked even when
        // the interface's class itself is not public.
        Method m = js.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(js, json);
    }

    private static void assertToast(String text, int icon) {
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(text, ((TextView) toast.findViewById(R.id.tv_toast)).getText().toString());
        // The toast's icon is compared by the resource id its drawable was created from, not by
        // pixels.
        assertEquals(icon, shadowOf(((ImageView) toast.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
    }

    /** Taps guarded by FastClickDetectUtil need a second between them. */
    private static void pastFastClick() {
        // Advances the main looper's clock by 1.1 s, just past the one second the guard needs, and
        // runs anything that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
