/*
 * Checks the chain-store screens as the manager of head store 1001: the branch list, the store
 * finder with its area picker and search, and the authorization form. Each screen is built by the
 * test from the intent the previous one started. Results are judged by the Store part of the
 * server state, namely its branchApplies and images arrays. Photo slots are filled by pickPhoto,
 * which feeds a generated picture through the gallery popup and, unless told otherwise, waits
 * until the server holds one more image and the loading dialog is gone. Server state persists
 * across tests, so a test that puts a store under review uses one the other tests do not need.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import static cn.pelrino.sme.Screens.next;
import static cn.pelrino.sme.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetor.common.LoadingDialogManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.locationselector.LocationSelectorView;
import standin.server.StandInServer;

/** Chain stores, run by the manager of head store 1001: the branch list, finding a store, the application form and reapplying. */
@RunWith(RobolectricTestRunner.class)
public class ChainStoreTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // No tearDown: the activities are built per test and are not destroyed.
        server = Backend.server();
        Backend.logIn("13900000001");
    }

    @Test
    public void branchListThenApplyForASuggestedStoreWithFourPhotos() throws Exception {
        ChainStoreManagementActivity manage = Robolectric.buildActivity(ChainStoreManagementActivity.class).setup().get();
        ListView branches = manage.findViewById(R.id.chain_store_manage_lv);
        // At least three branch rows must load; the head layout holds exactly two children.
        Backend.waitFor(() -> branches.getAdapter().getCount() >= 3);
        assertEquals(2, ((LinearLayout) manage.findViewById(R.id.chain_store_manage_head_ll)).getChildCount());

        manage.findViewById(R.id.chain_store_new_btn).performClick();
        // The finder is built from the intent next takes from the management screen.
        JoinChainStoreActivity find = Robolectric.buildActivity(JoinChainStoreActivity.class, next(manage)).setup().get();
        ListView suggestions = find.findViewById(R.id.join_store_quick_join_lv);
        Backend.waitFor(() -> suggestions.getAdapter().getCount() > 0);
        // Scans the quick-join suggestions for store 1004 through the activity's quickJoinAdapter.
        int row = 0;
        while (find.quickJoinAdapter.getItem(row).storeId != 1004) row++;
        shadowOf(suggestions).performItemClick(row);
        // The form is started asynchronously after the tap, so the test waits before taking it.
        Backend.waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
        Intent form = next(find);
        assertEquals(1004, form.getIntExtra(ChainStoreAuthorizeActivity.EXTRA_STORE_ID, 0));

        ChainStoreAuthorizeActivity apply = Robolectric.buildActivity(ChainStoreAuthorizeActivity.class, form).setup().get();
        // The form prefills the chosen store's name from the server's record.
        assertEquals(server.state().store(1004).optString("storeName"), text(apply, R.id.chain_store_authorize_store_name_et));
        ((EditText) apply.findViewById(R.id.chain_store_authorize_admin_name_et)).setText("郑分店");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_admin_account_et)).setText("13900000021");
        apply.findViewById(R.id.chain_store_authorize_submit_btn).performClick();
        // Submitting without photos is refused, with the licence checked first.
        Backend.waitFor(() -> "请上传营业执照".equals(ShadowToast.getTextOfLatestToast()));

        pickPhoto(apply, R.id.chain_store_authorize_cert_iv);
        pickPhoto(apply, R.id.chain_store_authorize_backup_iv);
        pickPhoto(apply, R.id.chain_store_authorize_id_card_front_iv);
        pickPhoto(apply, R.id.chain_store_authorize_id_card_back_iv);
        // With all four slots filled, submit succeeds and the button is hidden.
        apply.findViewById(R.id.chain_store_authorize_submit_btn).performClick();
        Backend.waitFor(() -> apply.findViewById(R.id.chain_store_authorize_submit_btn).getVisibility() == View.GONE);

        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        JSONObject made = last(server.state().part("Store").getJSONArray("branchApplies"));
        assertEquals(1004, made.getInt("joinStoreId"));
        assertEquals(2, made.getInt("certStatus"));
        // The newest application must point at store 1004, have certStatus 2 and four freshly
        // uploaded paths.
        assertEquals(4, uploads(made));
    }

    @Test
    public void twoPhotosPickedBeforeTheFirstAnswerLandInTheirOwnSlots() throws Exception {
        // Guards: an upload's answer was stored in the slot tapped last, so the licence stayed empty and submit failed.
        // A new store, so that no known store is left under review for the other tests.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), ChainStoreAuthorizeActivity.class)
                .putExtra(ChainStoreAuthorizeActivity.EXTRA_PAGE_TYPE, ChainStoreAuthorizeActivity.PAGE_TYPE_JOIN)
                .putExtra(ChainStoreAuthorizeActivity.EXTRA_STORE_AREA, "浙江省杭州市上城区小营街道").putExtra(ChainStoreAuthorizeActivity.EXTRA_STORE_STREET_ID, 7);
        ChainStoreAuthorizeActivity apply = Robolectric.buildActivity(ChainStoreAuthorizeActivity.class, form).setup().get();
        ((EditText) apply.findViewById(R.id.chain_store_authorize_address_et)).setText("庆春路1号");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_store_name_et)).setText("康宁大药房（庆春店）");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_admin_name_et)).setText("郑分店");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_admin_account_et)).setText("13900000021");
        // Two picks without waiting, so both uploads are in flight at once. The wait covers both
        // images being stored and the loading dialog being gone.
        int before = images();
        pickPhoto(apply, R.id.chain_store_authorize_cert_iv, false);
        pickPhoto(apply, R.id.chain_store_authorize_id_card_front_iv, false);
        Backend.waitFor(() -> images() >= before + 2 && LoadingDialogManager.getInstance().getDialog() == null);
        pickPhoto(apply, R.id.chain_store_authorize_backup_iv);
        pickPhoto(apply, R.id.chain_store_authorize_id_card_back_iv);
        // Submit succeeds only if the licence and ID-front slots each kept their own upload.
        apply.findViewById(R.id.chain_store_authorize_submit_btn).performClick();
        Backend.waitFor(() -> apply.findViewById(R.id.chain_store_authorize_submit_btn).getVisibility() == View.GONE);
    }

    @Test
    public void findAStoreByAreaAndNameThatIsAlreadyUnderReview() {
        JoinChainStoreActivity find = Robolectric.buildActivity(JoinChainStoreActivity.class).setup().get();
        find.findViewById(R.id.join_store_location_tv).performClick();
        // The area picker is a fragment whose tag is the location string.
        Backend.waitFor(() -> find.getSupportFragmentManager().findFragmentByTag(find.getString(R.string.join_store_location)) != null);
        LocationSelectorView selector = (LocationSelectorView) find.getSupportFragmentManager().findFragmentByTag(find.getString(R.string.join_store_location));
        // Each level refills the same list view with the next level's areas; the wait lets each
        // refill arrive before its row is clicked.
        for (String area : new String[]{"浙江省", "杭州市", "上城区", "小营街道"}) {
            ListView areas = selector.getView().findViewById(R.id.location_selector_province_lv);
            Backend.waitFor(() -> position(areas, area) >= 0);
            shadowOf(areas).performItemClick(position(areas, area));
        }
        Backend.waitFor(() -> find.findViewById(R.id.join_store_search_et).getVisibility() == View.VISIBLE);
        // Spaces are stripped before comparing the label with the joined area names.
        assertEquals("浙江省杭州市上城区小营街道", text(find, R.id.join_store_location_tv).replace(" ", ""));

        ((EditText) find.findViewById(R.id.join_store_search_et)).setText("药房");
        // Searching for 药房 in this street finds only store 1003.
        ListView found = find.findViewById(R.id.join_store_list_lv);
        Backend.waitFor(() -> found.getVisibility() == View.VISIBLE);
        assertEquals(1003, find.storeAdapter.getItem(0).storeId);
        assertEquals(1, find.storeAdapter.getCount());

        shadowOf(found).performItemClick(0);
        // Store 1003 already has an application under review, so the tap only toasts and starts
        // nothing.
        Backend.waitFor(() -> "该门店的入网申请正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(find).getNextStartedActivityForResult() == null);

        ((EditText) find.findViewById(R.id.join_store_search_et)).setText("没有这家店");
        // A name with no match shows the empty view; its new-store button opens the form with the
        // selected street id 7.
        Backend.waitFor(() -> find.emptyView.getVisibility() == View.VISIBLE);
        find.emptyView.findViewById(R.id.join_store_new_store).performClick();
        Intent form = shadowOf(find).getNextStartedActivityForResult().intent;
        assertEquals(7, form.getIntExtra(ChainStoreAuthorizeActivity.EXTRA_STORE_STREET_ID, 0));

        ChainStoreAuthorizeActivity apply = Robolectric.buildActivity(ChainStoreAuthorizeActivity.class, form).setup().get();
        assertEquals(View.VISIBLE, apply.findViewById(R.id.chain_store_authorize_address_ll).getVisibility());
        apply.findViewById(R.id.chain_store_authorize_submit_btn).performClick();
        // A new-store form shows the address row, and a blank submit trips the address check
        // first.
        assertEquals("请输入药店地址", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.chain_store_authorize_address_et)).setText("庆春路1号");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_store_name_et)).setText("康宁大药房（庆春店）");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_admin_name_et)).setText("冯店长");
        ((EditText) apply.findViewById(R.id.chain_store_authorize_admin_account_et)).setText("1390000");
        // The admin account here has seven digits, which fails the account check.
        apply.findViewById(R.id.chain_store_authorize_submit_btn).performClick();
        assertEquals("请输入正确的管理员账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedApplicationIsReappliedAndAPassedOneIsReadOnly() throws Exception {
        ChainStoreManagementActivity manage = Robolectric.buildActivity(ChainStoreManagementActivity.class).setup().get();
        ListView branches = manage.findViewById(R.id.chain_store_manage_lv);
        Backend.waitFor(() -> branches.getAdapter().getCount() >= 3);
        // row returns -1 when the apply id is not in the list.
        int failed = row(branches, 7002);
        shadowOf(branches).performItemClick(failed);
        // A branch row starts the form for result, carrying its apply id.
        Intent form = shadowOf(manage).getNextStartedActivityForResult().intent;
        assertEquals(7002, form.getIntExtra(ChainStoreAuthorizeActivity.EXTRA_APPLY_ID, 0));

        ChainStoreAuthorizeActivity reapply = Robolectric.buildActivity(ChainStoreAuthorizeActivity.class, form).setup().get();
        TextView reason = reapply.findViewById(R.id.chain_store_authorize_tip_tv);
        // The failed application's reason and admin name arrive asynchronously.
        Backend.waitFor(() -> reason.getText().length() > 0);
        assertEquals("营业执照照片不清晰，请重新上传", reason.getText().toString());
        assertEquals("刘敏", text(reapply, R.id.chain_store_authorize_admin_name_et));
        // Only the licence is replaced, and the submit still succeeds without re-picking the other
        // photos.
        pickPhoto(reapply, R.id.chain_store_authorize_cert_iv);
        reapply.findViewById(R.id.chain_store_authorize_submit_btn).performClick();
        Backend.waitFor(() -> reapply.findViewById(R.id.chain_store_authorize_submit_btn).getVisibility() == View.GONE);
        JSONObject again = apply(7002);
        assertEquals(2, again.getInt("certStatus"));
        // The application returns to certStatus 2, and its licence path no longer points at image
        // 1.
        assertFalse("file-service/img?id=1".equals(again.getString("businessLicencePath")));

        shadowOf(branches).performItemClick(row(branches, 7001));
        // A passed application opens read-only, with no submit button and a disabled account
        // field.
        ChainStoreAuthorizeActivity passed = Robolectric.buildActivity(ChainStoreAuthorizeActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        Backend.waitFor(() -> text(passed, R.id.chain_store_authorize_admin_name_et).length() > 0);
        assertEquals(View.GONE, passed.findViewById(R.id.chain_store_authorize_submit_btn).getVisibility());
        assertFalse(passed.findViewById(R.id.chain_store_authorize_admin_account_et).isEnabled());
    }

    /** The gallery hands back a picture for the tapped slot, as the phone does; waits for its upload. */
    static void pickPhoto(Activity screen, int slot) throws Exception {
        pickPhoto(screen, slot, true);
    }

    /** As above; without {@code wait} it returns while the upload is still on its way. */
    static void pickPhoto(Activity screen, int slot, boolean wait) throws Exception {
        // Permissions are granted first so the slot tap opens the picture popup.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        StoreAuthorizeTest.tap(screen.findViewById(slot));
        shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_choose_picture_btn_choose).performClick();
        // peek reads the gallery request without taking it off the queue.
        Intent gallery = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3caf81);
        // The nanoTime suffix gives each pick its own file, so repeated picks never overwrite an
        // earlier picture.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Counted before the result is delivered, so the wait sees this upload's increase rather
        // than an earlier one.
        int before = images();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        if (wait) Backend.waitFor(() -> images() > before && LoadingDialogManager.getInstance().getDialog() == null);
    }

    /** How many images the stand-in holds. */
    static int images() {
        try {
            // Checked JSON exceptions become unchecked so the count can be used inside waitFor
            // lambdas.
            return Backend.server().state().part("Store").getJSONArray("images").length();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject apply(int applyId) throws Exception {
        JSONArray all = server.state().part("Store").getJSONArray("branchApplies");
        // Returns null when no application has that id.
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("applyId") == applyId) return all.getJSONObject(i);
        return null;
    }

    private static JSONObject last(JSONArray a) throws Exception {
        // The newest entry; the array must not be empty.
        return a.getJSONObject(a.length() - 1);
    }

    /** How many of the application's photo paths are fresh uploads (not the seed's images 1-3). */
    private static int uploads(JSONObject b) throws Exception {
        int n = 0;
        for (String k : new String[]{"businessLicencePath", "billInfoUrl", "manageIdentifyFrontPath", "manageIdentifyBackPath"}) {
            // Accepts ids 4 to 9 or any id of two or more digits; for example, id=12 counts and
            // id=3 does not.
            if (b.getString(k).matches("file-service/img\\?id=([4-9]|\\d\\d+)")) n++;
        }
        return n;
    }

    private static int row(ListView list, int applyId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Returns the first row whose applyId matches, or -1 if there is none.
            if (((cn.pelrino.sme.storemanager.joinstore.model.ListBranchManagementDTO.ListBranchManagement) list.getAdapter().getItem(i)).applyId == applyId) return i;
        }
        return -1;
    }

    private static int position(ListView list, String name) {
        // While the next level is loading the adapter may be null; that counts as not found, so
        // the caller keeps waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((cn.pelrino.sme.base.baseviews.locationselector.AreaModel) list.getAdapter().getItem(i)).name)) return i;
        }
        return -1;
    }
}
