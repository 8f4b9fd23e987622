/*
 * Drives StoreAuthorizeActivity in each page type by building it from an intent that carries
 * EXTRA_PAGE_TYPE and a Serializable model in EXTRA_DATA_MODEL, then filling fields, attaching
 * photos and pressing commit. Validation is checked through the toast each incomplete commit
 * shows, one missing item at a time. A successful submit hides the commit button and sets
 * RESULT_OK, after which the StandInServer state is read back. The tap helper clears
 * FastClickDetectUtil's timer by reflection so commits in quick succession are not dropped.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import static cn.pelrino.sme.Screens.text;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltetor.utils.FastClickDetectUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.component.personalcenter.activity.MyIdentityInfoActivity;
import cn.pelrino.sme.storemanager.joinstore.model.JoinOrChangeDrugstoreInModel;
import cn.pelrino.sme.storemanager.joinstore.model.LoadIdentifyAuthenticationInfo;
import standin.server.StandInServer;

/** Store authentication in its five modes: re-upload and show (from my identity info), new store, join and a failed one sent again. */
@RunWith(RobolectricTestRunner.class)
public class StoreAuthorizeTest {

    /**
     * Static so it keeps counting across test instances; the prefix differs from JoinStoreTest's,
     * so phones from the two classes never match.
     */
    private static int phones;
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
    }

    @Test
    public void myIdentityInfoReUploadsQualificationsThenShowsThemUnderReview() throws Exception {
        // An existing account whose identity info is already on the server, so the re-upload link
        // appears once that info loads.
        Backend.logIn("13900000001");
        MyIdentityInfoActivity identity = Robolectric.buildActivity(MyIdentityInfoActivity.class).setup().get();
        View reUpload = identity.findViewById(R.id.my_indentity_info_tv_reset_upload_info);
        Backend.waitFor(() -> reUpload.getVisibility() == View.VISIBLE);
        assertEquals("王建国", text(identity, R.id.my_indentity_info_tv_name));

        reUpload.performClick();
        // The identity screen starts the form for a result; the intent is kept so that result can
        // be delivered back later.
        Intent resetUpload = shadowOf(identity).peekNextStartedActivityForResult().intent;
        assertEquals(StoreAuthorizeActivity.PAGE_TYPE_RESET_UPLOAD, resetUpload.getIntExtra(StoreAuthorizeActivity.EXTRA_PAGE_TYPE, 0));
        StoreAuthorizeActivity form = Robolectric.buildActivity(StoreAuthorizeActivity.class, resetUpload).setup().get();
        // In re-upload mode the enterprise field starts filled with the current store name.
        assertEquals(AuthManager.getUserInfo().storeName, text(form, R.id.store_authorize_enterprise_et));
        fill(form, "91330102MA27X1234K", "王建国", "330102198003151234");
        // All four image slots get a photo; commit checks for them after the text fields.
        for (int slot : new int[]{R.id.store_authorize_business_license_iv, R.id.store_authorize_id_card_front_iv,
                R.id.store_authorize_id_card_back_iv, R.id.store_authorize_application_iv}) {
            ChainStoreTest.pickPhoto(form, slot);
        }
        commit(form);
        // The commit button is hidden only after a successful submit.
        Backend.waitFor(() -> form.findViewById(R.id.store_authorize_commit_btn).getVisibility() == View.GONE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Recorded so the end of the test can show that merely opening the show mode does not
        // change it.
        int againApplyId = server.state().part("Store").getJSONObject("identities").getJSONObject("1").getInt("againApplyId");

        TextView name = identity.findViewById(R.id.my_indentity_info_tv_name);
        // Cleared so the wait below can detect the reload by the name being filled again.
        name.setText("");
        shadowOf(identity).receiveResult(resetUpload, Activity.RESULT_OK, null);
        Backend.waitFor(() -> name.getText().length() > 0); // reloaded
        reUpload.performClick();
        Intent show = shadowOf(identity).getNextStartedActivity();
        // After a re-upload the same link opens the read-only show mode.
        assertEquals(StoreAuthorizeActivity.PAGE_TYPE_SHOW, show.getIntExtra(StoreAuthorizeActivity.EXTRA_PAGE_TYPE, 0));
        StoreAuthorizeActivity shown = Robolectric.buildActivity(StoreAuthorizeActivity.class, show).setup().get();
        // Show mode loads its fields asynchronously, so the test waits for the licence number.
        Backend.waitFor(() -> text(shown, R.id.store_authorize_commercial_number_et).length() > 0);
        assertEquals(shown.getString(R.string.store_authorize_title_authorize_reupload), ((TextView) shown.findViewById(R.id.store_authorize_nav)
                .findViewById(R.id.tvNavTitle)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.store_authorize_commit_btn).getVisibility());
        assertFalse(shown.findViewById(R.id.store_authorize_name_et).isEnabled());
        // An unchanged againApplyId shows that viewing sent no new application.
        assertEquals(againApplyId, server.state().part("Store").getJSONObject("identities").getJSONObject("1").getInt("againApplyId"));
    }

    @Test
    public void aNewStoreNeedsItsAddressAndTypeThenWaitsForReview() throws Exception {
        JSONObject user = signUp();
        JoinOrChangeDrugstoreInModel model = new JoinOrChangeDrugstoreInModel();
        // The location is the prefix of the saved address: with the typed "北山路9号" the store is
        // stored as the two strings joined, as checked below.
        model.location = "浙江省杭州市西湖区北山街道";
        model.streetId = 10;
        StoreAuthorizeActivity form = open(StoreAuthorizeActivity.PAGE_TYPE_NEW, model);
        // the form's own first load (the manager's saved identity, none yet) answers before the user types
        Backend.waitFor(() -> text(form, R.id.store_authorize_id_card_tips).equals("上传身份证正反面"));

        commit(form);
        // With nothing typed, the first complaint is the store address, and the store type comes
        // next.
        assertEquals(form.getString(R.string.store_authorize_input_store_address), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.store_authorize_address_et)).setText("北山路9号");
        commit(form);
        assertEquals(form.getString(R.string.store_authorize_input_store_type), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.store_authorize_enterprise_et)).setText("杭州北山大药房有限公司");
        fill(form, "91330106MA2K0001X", "钱北山", "33010619900101001X");
        for (int slot : new int[]{R.id.store_authorize_business_license_iv, R.id.store_authorize_id_card_front_iv,
                R.id.store_authorize_id_card_back_iv, R.id.store_authorize_application_iv}) {
            ChainStoreTest.pickPhoto(form, slot);
        }
        tap(form.findViewById(R.id.store_authorize_store_type_tv));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GridView types = dialog.findViewById(R.id.store_authorize_type_dialog_gv);
        // Lays out the grid's adapter rows so there is a view at position 0 to click.
        shadowOf(types).populateItems();
        shadowOf(types).performItemClick(0);
        // The dialog's OK button is found by its text and tapped through the helper.
        tap(withText(dialog, form.getString(R.string.text_ok)));
        assertEquals("单体药店", text(form, R.id.store_authorize_store_type_tv));

        commit(form);
        Backend.waitFor(() -> form.findViewById(R.id.store_authorize_commit_btn).getVisibility() == View.GONE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The submit puts the user under review (status 2) and records a store whose id is set on
        // the user.
        assertEquals(2, user.getInt("storeStatus"));
        JSONObject store = server.state().store(user.getInt("storeId"));
        assertEquals("浙江省杭州市西湖区北山街道北山路9号", store.getString("storeAddr"));
        // The first type in the grid is saved as storeType 1.
        assertEquals(1, store.getInt("storeType"));
    }

    @Test
    public void joiningAStoreKeepsItsNameAndAsksForWhatIsMissing() {
        signUp();
        JoinOrChangeDrugstoreInModel model = new JoinOrChangeDrugstoreInModel();
        // In join mode the store is given, so its info block is hidden and the company name cannot
        // be edited.
        model.changeStoreId = 1005;
        model.submitIdentifyAuthenticationInfoCommonInModel.companyFullName = "南京济民医药有限公司";
        StoreAuthorizeActivity form = open(StoreAuthorizeActivity.PAGE_TYPE_JOIN, model);

        assertEquals(View.GONE, form.findViewById(R.id.store_authorize_store_info_ll).getVisibility());
        assertFalse(form.findViewById(R.id.store_authorize_enterprise_et).isEnabled());
        commit(form);
        assertEquals(form.getString(R.string.store_authorize_input_commercial_number), ShadowToast.getTextOfLatestToast());
        // The id number is short, yet the next complaint is the licence photo, since no photos
        // were picked.
        fill(form, "91320102MA1M0002Y", "孙济民", "3201");
        commit(form);
        assertEquals(form.getString(R.string.store_authorize_upload_licence), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedAuthenticationIsSentAgainWithItsStoredData() throws Exception {
        Backend.logIn("13900000005");
        LoadIdentifyAuthenticationInfo failed = new LoadIdentifyAuthenticationInfo();
        // The authId selects the stored failed authentication the form loads; the wait holds until
        // its name field is filled.
        failed.authId = 5005;
        StoreAuthorizeActivity form = open(StoreAuthorizeActivity.PAGE_TYPE_FAIL, failed);
        Backend.waitFor(() -> text(form, R.id.store_authorize_name_et).length() > 0);
        assertEquals("身份证照片模糊，请重新上传", text(form, R.id.store_authorize_tip_tv));

        form.findViewById(R.id.store_authorize_application_download_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) form.getSystemService(Context.CLIPBOARD_SERVICE);
        // The download link copies the application form address, built from the server's base URL,
        // to the clipboard.
        assertEquals(server.baseUrl() + "web/store-auth/apply-form", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Nothing is typed: the stored data alone is enough to resend, and the user returns to
        // status 2.
        commit(form);
        Backend.waitFor(() -> form.findViewById(R.id.store_authorize_commit_btn).getVisibility() == View.GONE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(2, server.state().users.get("13900000005").getInt("storeStatus"));
    }

    private StoreAuthorizeActivity open(int pageType, java.io.Serializable model) {
        // The model type depends on the page type: JoinOrChangeDrugstoreInModel for new and join,
        // LoadIdentifyAuthenticationInfo for a failed one.
        Intent intent = new Intent().putExtra(StoreAuthorizeActivity.EXTRA_PAGE_TYPE, pageType).putExtra(StoreAuthorizeActivity.EXTRA_DATA_MODEL, model);
        return Robolectric.buildActivity(StoreAuthorizeActivity.class, intent).setup().get();
    }

    private static void fill(Activity form, String licence, String name, String idNo) {
        ((EditText) form.findViewById(R.id.store_authorize_commercial_number_et)).setText(licence);
        ((EditText) form.findViewById(R.id.store_authorize_name_et)).setText(name);
        ((EditText) form.findViewById(R.id.store_authorize_id_card_et)).setText(idNo);
    }

    private static void commit(Activity form) {
        tap(form.findViewById(R.id.store_authorize_commit_btn));
    }

    /** A tap a while after the last one (the screen drops taps less than a second apart). */
    static void tap(View v) {
        try {
            // The field is static, so it is set with a null target; zero makes the next click look
            // long after the last one.
            Field last = FastClickDetectUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so the test fails at once instead of its click being silently
            // dropped.
            throw new IllegalStateException(e);
        }
        v.performClick();
    }

    private JSONObject signUp() {
        // A different prefix from JoinStoreTest's, so accounts made here never match phones from
        // that class.
        String phone = String.format("1377701%04d", ++phones);
        Backend.logIn(phone);
        return server.state().users.get(phone);
    }
}
