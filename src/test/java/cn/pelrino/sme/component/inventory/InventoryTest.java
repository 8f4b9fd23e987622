/*
 * Exercises the stock-count module under Robolectric against the test backend, reading and
 * changing the server's JSON for store 1001 through the store field. Each case logs in and reaches
 * a screen either through home's tile with pid 2 or by building it directly. It then drives views,
 * dialogs and toasts, using Backend.waitFor for every asynchronous reply. The assertions compare
 * what the screens show with that same JSON: the drugs' book stock, the records list and the
 * e-mail log. setUp and the @After hook reset the parts that cases change. The helpers share the
 * tile tapping, dialog lookup and date counting.
 */
package cn.pelrino.sme.component.inventory;

import static cn.pelrino.sme.Screens.text;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.baseview.widget.UniversalDialogV2;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import com.eltetor.utils.FastClickDetectUtil;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.model.Privilege;
import cn.pelrino.sme.component.inventory.activity.InventoryApplyInstallActivity;
import cn.pelrino.sme.component.inventory.activity.InventoryCheckRecordActivity;
import cn.pelrino.sme.component.inventory.activity.InventoryScanCheckActivity;
import cn.pelrino.sme.component.inventory.activity.InventorySearchActivity;
import cn.pelrino.sme.component.inventory.model.InventorySearchModel;
import cn.pelrino.sme.component.inventory.model.RecordDetailModel;
import cn.pelrino.sme.component.inventory.widget.CheckRecordDetailDialog;
import cn.pelrino.sme.component.inventory.widget.CheckRecordScanDialog;
import cn.pelrino.sme.component.inventory.widget.DateFilterDialog;
import cn.pelrino.sme.component.inventory.widget.EmailStockRecordExcelDialog;
import cn.pelrino.sme.home.HomeActivity;
import standin.server.StandInServer;

/** Stock count from home: the entry, the install form, scan and search to count, the records and their e-mail. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    private StandInServer server;
    private JSONObject store;

    @Before
    public void setUp() throws Exception {
        server = Backend.server();
        Backend.logIn("13900000001");
        // The live JSONObject for store 1001: a put here changes what the server answers, which is
        // how cases choose the tile's outcome before opening it.
        store = server.state().part("Inventory").getJSONObject("stores").getJSONObject("1001");
    }

    @After
    public void reopenCounting() throws Exception {
        // With state 2 the tile starts the scan screen, as the first case shows; cases that set 0
        // or 1 for the install form would otherwise leave later cases on that form.
        store.put("state", 2);
    }

    @Test
    public void homeTileOpensScanToCountWhenCountingIsOpen() {
        Intent next = tile(2);
        assertEquals(InventoryScanCheckActivity.class.getName(), next.getComponent().getClassName());
        // The nav title confirms that the scan screen opened in counting mode.
        assertEquals("盘点登记", text(open(next), R.id.tvNavTitle));
    }

    @Test
    public void tileWantsThePcClientOnline() throws Exception {
        // The PC client status is kept per store; the finally block puts it back online because
        // the state outlives this case.
        JSONObject pc = server.state().store(1001).getJSONObject("pcClient");
        pc.put("online", false);
        try {
            // home() waits until the header shows the offline label, so the tap sees that status.
            HomeActivity home = home("离线");
            tap(home, 2);
            // An offline client stops the tile with the please_run_pc_sme toast and starts
            // nothing.
            assertEquals(home.getString(R.string.please_run_pc_sme), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            pc.put("online", true);
        }
    }

    @Test
    public void applyInstallFormSendsThePrefilledApplication() throws Exception {
        // State 0 means no installation has been applied for: the tile opens the form prefilled
        // from the store's contact fields, with the submit label.
        store.put("state", 0);
        InventoryApplyInstallActivity form = open(tile(2));
        assertEquals(store.getString("contactName"), text(form, R.id.input_contact_name));
        assertEquals(form.getString(R.string.submit), text(form, R.id.inventory_apply_install_submit));

        ((EditText) form.findViewById(R.id.input_system_version)).setText("药店ERP 4.0");
        form.findViewById(R.id.inventory_apply_install_submit).performClick();

        // The form finishes once the server accepts; the server then holds state 1 and the typed
        // text as systemType.
        Backend.waitFor(form::isFinishing);
        assertEquals(1, store.getInt("state"));
        assertEquals("药店ERP 4.0", store.getString("systemType"));
        assertEquals("申请已提交，工作人员将尽快与您联系安装", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyFormNeedsEveryFieldAndShowsTheServersRefusal() throws Exception {
        // State 1 means already applied: the same form shows the save_change label and the
        // finished tip.
        store.put("state", 1);
        InventoryApplyInstallActivity form = open(tile(2));
        assertEquals(form.getString(R.string.save_change), text(form, R.id.inventory_apply_install_submit));
        assertEquals(View.VISIBLE, form.findViewById(R.id.inventory_apply_install_finished_tips).getVisibility());
        EditText qq = form.findViewById(R.id.input_contact_qq);

        // An empty QQ field is refused on the device with a toast, before any request is made.
        qq.setText("");
        form.findViewById(R.id.inventory_apply_install_submit).performClick();
        assertEquals(form.getString(R.string.contact_qq_not_empty), ShadowToast.getTextOfLatestToast());

        // Text that passes the local check is sent; the server's refusal comes back as a toast and
        // the form stays open.
        qq.setText("qq");
        form.findViewById(R.id.inventory_apply_install_submit).performClick();
        Backend.waitFor(() -> "QQ号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void scannedCodeIsCountedAndSyncedToTheStoreSystem() throws Exception {
        InventoryScanCheckActivity scan = open(tile(2));
        JSONObject drug = drug("6901234500017");
        // book is the drug's stock in the server state before counting.
        int book = drug.getInt("stock");

        scan(scan, "6901234500017");
        CheckRecordScanDialog dialog = recordDialog(drug.getString("drugName"));
        ((EditText) dialog.findViewById(R.id.check_scan_real_stock)).setText(String.valueOf(book + 2));
        ((EditText) dialog.findViewById(R.id.check_scan_remark)).setText("货架后发现两盒");
        dialog.findViewById(R.id.check_scan_detail_confirm).performClick();

        // UniversalDialogV2 is the prompt that follows a differing count; by then the record
        // dialog has closed and the record, with its note, is already saved.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UniversalDialogV2);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        JSONObject record = lastRecord();
        assertEquals("货架后发现两盒", record.getString("note"));
        // Confirming writes the count back: for example a book stock of 10 becomes 12, and the
        // record gets updateStockFlag 1.
        click(prompt, "确定");
        Backend.waitFor(() -> !prompt.isShowing());
        assertEquals(book + 2, drug.getInt("stock"));
        assertEquals(1, record.getInt("updateStockFlag"));
    }

    @Test
    public void countMatchingTheBookIsSavedWithoutTheSyncPrompt() throws Exception {
        InventoryScanCheckActivity scan = Robolectric.buildActivity(InventoryScanCheckActivity.class).setup().get();
        JSONObject drug = drug("6901234500024");
        int records = store.getJSONArray("records").length();

        scan(scan, "6901234500024");
        CheckRecordScanDialog dialog = recordDialog(drug.getString("drugName"));
        // Confirming without typing keeps the prefilled real stock, which equals the book stock,
        // as the record's realStock check shows.
        dialog.findViewById(R.id.check_scan_detail_confirm).performClick();

        Backend.waitFor(() -> !dialog.isShowing());
        assertEquals(records + 1, store.getJSONArray("records").length());
        assertEquals(drug.getInt("stock"), lastRecord().getInt("realStock"));
        // The latest dialog is still the record dialog, which proves that no sync prompt followed
        // a matching count.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals("盘点记录已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownCodeShowsTheServersMessage() {
        InventoryScanCheckActivity scan = Robolectric.buildActivity(InventoryScanCheckActivity.class).setup().get();

        scan(scan, "123456");

        // An unknown code gets a UniversalDialog carrying the server's message, with the code in
        // it, rather than a toast.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UniversalDialog && ShadowDialog.getLatestDialog().isShowing());
        UniversalDialog dialog = (UniversalDialog) ShadowDialog.getLatestDialog();
        assertEquals("药店系统中没有条码为123456的商品，请通过搜索查找", ((TextView) dialog.findViewById(R.id.dialog_universal_tv_content)).getText().toString());
    }

    @Test
    public void searchListsMatchesAndATapOpensTheRecordDialog() throws Exception {
        InventoryScanCheckActivity scan = open(tile(2));
        // On the scan screen the llNavRight group opens the search screen.
        scan.findViewById(R.id.llNavRight).performClick();
        InventorySearchActivity search = open(shadowOf(scan).getNextStartedActivity());
        ListView list = search.findViewById(R.id.lv_inventroy_list);
        EditText input = search.findViewById(R.id.et_inventory_input);

        // Each typed text is sent as a query; the adapter counts one row more than the matches,
        // with the first match at position 1, so five matches give 6.
        input.setText("样例");
        Backend.waitFor(() -> list.getAdapter().getCount() == 5 + 1);
        input.setText("阿莫西林");
        Backend.waitFor(() -> list.getAdapter().getCount() == 2 + 1);
        String name = ((InventorySearchModel.SearchModel) list.getItemAtPosition(1)).drugName;
        // Clears the fast-click guard so the item tap is not dropped as a repeat.
        waitASecond();
        shadowOf(list).performItemClick(1);

        // The tapped drug opens the same record dialog that a scan opens, checked by name.
        recordDialog(name);
    }

    @Test
    public void recordsFollowTheTabsTheWrongStockToggleAndOpenTheirDetail() throws Exception {
        InventoryCheckRecordActivity records = records();
        ListView list = records.findViewById(R.id.inventory_record_check_list_view);
        // The first tab covers today only, so the total equals inDays(0) counted from the server's
        // records.
        assertEquals("累计盘点" + inDays(0) + "件", text(records, R.id.inventory_record_check_total_number));

        // Tab 2 spans the last seven days including today, which is inDays(6).
        tab(records, 2);
        int week = inDays(6);
        Backend.waitFor(() -> text(records, R.id.inventory_record_check_total_number).equals("累计盘点" + week + "件"));
        assertEquals(week, list.getAdapter().getCount());
        // The wrong-stock toggle keeps only records whose real stock differs from the book stock,
        // and its label shows how many remain.
        records.findViewById(R.id.inventory_record_check_wrong_number).performClick();
        Backend.waitFor(() -> list.getAdapter().getCount() < week);
        assertEquals("库存有误" + list.getAdapter().getCount() + "件", text(records, R.id.inventory_record_check_wrong_number));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RecordDetailModel row = (RecordDetailModel) list.getItemAtPosition(i);
            int real = row.realStock, book = row.recordStock;
            assertTrue(real != book);
            TextView shown = list.getAdapter().getView(i, null, list).findViewById(R.id.inventory_check_record_real_stock);
            // A count above book is drawn in _ef5d4d and a count below in _3caf81; for example
            // real 12 against book 10 takes _ef5d4d.
            assertEquals(records.getResources().getColor(real > book ? R.color._ef5d4d : R.color._3caf81), shown.getCurrentTextColor());
        }

        waitASecond();
        shadowOf(list).performItemClick(0);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckRecordDetailDialog);
        Dialog detail = ShadowDialog.getLatestDialog();
        int real = ((RecordDetailModel) list.getItemAtPosition(0)).realStock;
        // The detail dialog shows the tapped row's real stock.
        assertEquals("实际库存：" + real, ((TextView) detail.findViewById(R.id.check_scan_detail_real_stock)).getText().toString());
    }

    @Test
    public void customRangeMustEndAfterItsStartAndSpanAtMost31Days() {
        InventoryCheckRecordActivity records = records();
        tab(records, 2);
        // The week tab is loaded first so that the range's result can be told apart from it.
        Backend.waitFor(() -> text(records, R.id.inventory_record_check_total_number).equals("累计盘点" + inDays(6) + "件"));
        tab(records, 3);
        Dialog range = ShadowDialog.getLatestDialog();
        assertTrue(range instanceof DateFilterDialog);
        // Only the year wheel is turned, so start and end move by whole years away from the
        // dialog's defaults.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // An end a year back lies before the start, which is refused locally with a toast.
        pick(range, R.id.ll_end, year - 1);
        range.findViewById(R.id.tv_confirm).performClick();
        assertEquals("结束时间必须晚于开始时间", ShadowToast.getTextOfLatestToast());
        // A start two years back makes the span far longer than 31 days; this is refused with the
        // cashier_datetime_filter message and the dialog stays open.
        pick(range, R.id.ll_start, year - 2);
        range.findViewById(R.id.tv_confirm).performClick();
        assertEquals(records.getString(R.string.cashier_datetime_filter), ShadowToast.getTextOfLatestToast());
        assertTrue(range.isShowing());

        // With start and end both a year back the span fits, the dialog closes, and the total
        // becomes 0.
        pick(range, R.id.ll_start, year - 1);
        range.findViewById(R.id.tv_confirm).performClick();
        assertFalse(range.isShowing());
        Backend.waitFor(() -> text(records, R.id.inventory_record_check_total_number).equals("累计盘点0件"));
    }

    @Test
    public void recordsAreEmailedToACheckedAddress() throws Exception {
        InventoryCheckRecordActivity records = records();
        // sent is the length of the e-mail log beforehand, so the new entry sits at index sent.
        int sent = server.state().part("Inventory").getJSONArray("emails").length();
        tab(records, 2);
        // On the records screen llNavRight opens the e-mail dialog.
        records.findViewById(R.id.llNavRight).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EmailStockRecordExcelDialog);
        EditText address = dialog.findViewById(R.id.et_input_email);

        // An address with nothing after @ is refused by the dialog itself, with no request sent.
        address.setText("store1001@");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        address.setText("store1001@example.com");
        dialog.findViewById(R.id.tv_confirm).performClick();

        Backend.waitFor(() -> !dialog.isShowing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        JSONArray emails = server.state().part("Inventory").getJSONArray("emails");
        assertEquals(sent + 1, emails.length());
        // Tab 2 was selected before sending, and the logged entry carries type 2.
        assertEquals(2, emails.getJSONObject(sent).getInt("type"));
    }

    // ---- helpers

    /** Taps home's tile for the privilege once the PC client shows online; returns what it starts. */
    private Intent tile(int pid) {
        HomeActivity home = home("在线");
        tap(home, pid);
        // The tile's reply may follow a request, so the test waits for a started intent before
        // taking it.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Home, once its grid and the PC client's status have answered. */
    private static HomeActivity home(String pcStatus) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.home_gv_options);
        // pcStatus is the header label to wait for, which lets a case wait for either the online
        // or the offline state.
        Backend.waitFor(() -> grid.getAdapter().getItemCount() > 0 && pcStatus.equals(text(home, R.id.home_header_view_status_tv_status)));
        return home;
    }

    private static void tap(HomeActivity home, int pid) {
        RecyclerView grid = home.findViewById(R.id.home_gv_options);
        // Laid out at a fixed size so that the tile's view holder exists to be clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
        int pos = 0;
        while (((Privilege) ((BaseQuickAdapter) grid.getAdapter()).getItem(pos)).pid != pid) pos++;
        // Resets the guard so this tap counts even right after an earlier tap.
        waitASecond();
        grid.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    /** The records screen as the scan screen's record icon opens it, once its first list has answered. */
    private InventoryCheckRecordActivity records() {
        InventoryScanCheckActivity scan = open(tile(2));
        ViewGroup right = scan.findViewById(R.id.llNavRight);
        // The record icon is the last child of llNavRight; a click on the whole group opens search
        // instead.
        right.getChildAt(right.getChildCount() - 1).performClick();
        InventoryCheckRecordActivity records = open(shadowOf(scan).getNextStartedActivity());
        ListView list = records.findViewById(R.id.inventory_record_check_list_view);
        // Ready when the list has rows or the empty view shows, so a day with no records does not
        // stall the wait.
        Backend.waitFor(() -> list.getCount() > 0 || records.findViewById(R.id.universal_empty_cl).getVisibility() == View.VISIBLE);
        return records;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user waits before the next tap: the fast-tap guard reads the wall clock. */
    private static void waitASecond() {
        // Zeroing lastClickTime makes any current time look long past the last click, with no
        // sleep.
        ReflectionHelpers.setStaticField(FastClickDetectUtil.class, "lastClickTime", 0L);
    }

    /** The camera's part: the decoder hands the screen a read code. */
    private static void scan(InventoryScanCheckActivity scan, String code) {
        scan.handleDecode(new Result(code, null, null, BarcodeFormat.EAN_13), null, 1f);
    }

    /** The record dialog for the drug, once its stock refresh has answered. */
    private CheckRecordScanDialog recordDialog(String drugName) {
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckRecordScanDialog);
        CheckRecordScanDialog dialog = (CheckRecordScanDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(drugName, ((TextView) dialog.findViewById(R.id.check_scan_drug_name)).getText().toString());
        // The refresh time text appears once the stock refresh has answered; no toast may have
        // been raised by then.
        Backend.waitFor(() -> ((TextView) dialog.findViewById(R.id.check_scan_refresh_time)).getText().toString().startsWith("更新时间"));
        assertNull(ShadowToast.getLatestToast());
        return dialog;
    }

    private static void tab(InventoryCheckRecordActivity records, int index) {
        ((ViewGroup) records.findViewById(R.id.ll_root)).getChildAt(index).performClick();
    }

    /** Opens the range dialog's start or end picker, turns its year wheel and submits. */
    private static void pick(Dialog range, int row, int year) {
        range.findViewById(row).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The year wheel is the picker layout's first child; setValue does not fire the listener,
        // so onValueChange is called by hand with the old and new years.
        NumberPicker wheel = (NumberPicker) ((ViewGroup) picker.findViewById(R.id.timepicker)).getChildAt(0);
        int old = wheel.getValue();
        wheel.setValue(year);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, year);
        // The picker's confirm label closes it and passes the chosen date to the range dialog.
        click(picker, "确认");
    }

    /** How many of the store's records fall in the last n+1 days, today included. */
    private int inDays(int n) {
        try {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -n);
            // from is the date n days back; records compare as text, which works because ctime
            // starts with a yyyy-MM-dd date.
            String from = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            // Appending '~' puts to after every ctime on today, since '~' sorts above digits,
            // spaces and colons; with n = 6, a record from six days ago counts, and so does one
            // from late today.
            String to = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "~";
            JSONArray all = store.getJSONArray("records");
            int count = 0;
            for (int i = 0; i < all.length(); i++) {
                String t = all.getJSONObject(i).getString("ctime");
                if (t.compareTo(from) >= 0 && t.compareTo(to) < 0) count++;
            }
            return count;
        } catch (Exception e) {
            // Wraps the checked JSONException so that inDays can be used inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    private JSONObject drug(String barCode) throws Exception {
        JSONArray drugs = store.getJSONArray("drugs");
        for (int i = 0; i < drugs.length(); i++) {
            // Returns the live object from the state, so later reads of stock see what the server
            // has written since.
            if (drugs.getJSONObject(i).getString("barCode").equals(barCode)) return drugs.getJSONObject(i);
        }
        // A barcode missing from the store fails the case, naming the code.
        throw new AssertionError(barCode);
    }

    private JSONObject lastRecord() throws Exception {
        JSONArray all = store.getJSONArray("records");
        // The newest record is the last one.
        return all.getJSONObject(all.length() - 1);
    }

    private static void click(Dialog dialog, String label) {
        View found = withText(dialog.getWindow().getDecorView(), label);
        // Fails naming the missing label rather than with a null pointer.
        assertNotNull(label, found);
        found.performClick();
    }
}
