/*
 * Drives the join-store flows under Robolectric against the StandInServer from Backend, checking
 * which screen each step starts through Screens.next. Each test signs up or logs in, then builds
 * one activity at a time from the intent the previous one started, so a flow such as guide, join,
 * scan, confirm and home is checked screen by screen. Server state (users, verification codes,
 * stores) is read and edited directly as JSON, and Backend.waitFor polls until asynchronous
 * network answers have arrived.
 */
package cn.pelrino.sme.storemanager.joinstore.activity;

import static cn.pelrino.sme.Screens.next;
import static cn.pelrino.sme.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.LoginActivity;
import cn.pelrino.sme.base.baseviews.VerifyCodeView;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.storemanager.joinstore.net.JoinStoreWebHelper;
import standin.server.StandInServer;

/** The user guide by store status, joining a store (list and QR code) and changing the current store. */
@RunWith(RobolectricTestRunner.class)
public class JoinStoreTest {

    /**
     * Static because JUnit makes a new instance for each test, so the count keeps rising across
     * the class; with "%04d" the third sign-up gets the suffix 0003.
     */
    private static int phones;
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        // Each test starts signed out, so the login screen and signUp both begin from the same
        // state.
        AuthManager.logout();
    }

    @Test
    public void loginOfANewUserOpensTheGuideThatOffersJoining() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Shares the prefix and counter with signUp, so this login never reuses a phone another
        // test in the class signed up with.
        String phone = String.format("1377700%04d", ++phones);
        ((EditText) login.findViewById(R.id.auth_edt_phone)).setText(phone);
        login.findViewById(R.id.auth_btn_get_verify_code).performClick();
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this phone and then types that code, read from server state.
        Backend.waitFor(() -> server.state().codes.containsKey(phone));
        ((VerifyCodeView) login.findViewById(R.id.auth_vcv_verify_code)).setText(server.state().codes.get(phone));
        // Typing the full code finishes the login without a button press; the screen closes once
        // the server has answered.
        Backend.waitFor(login::isFinishing);
        Intent toGuide = next(login);
        assertEquals(UserGuideActivity.class.getName(), toGuide.getComponent().getClassName());
        // Built from the intent login started, so any extras it passed reach the guide.
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, toGuide).setup().get();

        View join = guide.findViewById(R.id.user_guide_join_btn);
        // A new user has store status 0, and only then is the join button offered.
        assertEquals(View.VISIBLE, join.getVisibility());
        join.performClick();
        assertEquals(JoinStoreActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void userGuideShowsTheReviewStatusAndGoesHomeOnceApproved() throws Exception {
        JSONObject user = signUp();
        // The JSON is the server's live user record, so this edit changes what the next user-info
        // call returns.
        user.put("storeStatus", 2);
        AuthManager.updateUserInfo(updated -> { });
        // The guide reads the local user info when created, so the local copy must show status 2
        // before the guide is built.
        Backend.waitFor(() -> AuthManager.getUserInfo().storeStatus == 2);
        ActivityController<UserGuideActivity> screen = Robolectric.buildActivity(UserGuideActivity.class).setup();
        UserGuideActivity guide = screen.get();
        assertEquals(guide.getString(R.string.user_guide_checking), text(guide, R.id.user_guide_identity_tv));
        assertEquals(View.GONE, guide.findViewById(R.id.user_guide_join_btn).getVisibility());

        user.put("storeStatus", 3); // the review refused it
        // Running the lifecycle back through resume makes the guide fetch the user info again; the
        // wait that follows holds until status 3 has arrived.
        screen.pause().stop().restart().start().resume();
        Backend.waitFor(() -> AuthManager.getUserInfo().storeStatus == 3);
        assertEquals(guide.getString(R.string.user_guide_failed), text(guide, R.id.user_guide_identity_tv));
        guide.findViewById(R.id.user_guide_join_btn).performClick();
        // In the refused state the join button opens nothing and only shows a toast.
        assertEquals("审核失败", ShadowToast.getTextOfLatestToast());

        // Status 1 together with a storeId makes the guide finish and start home on the next
        // resume.
        user.put("storeStatus", 1).put("storeId", 1001); // approved
        screen.pause().stop().restart().start().resume();
        Backend.waitFor(guide::isFinishing);
        assertEquals(HomeActivity.class.getName(), next(guide).getComponent().getClassName());
    }

    @Test
    public void joinASuggestedStoreOpensHome() {
        JSONObject user = signUp();
        JoinStoreActivity join = Robolectric.buildActivity(JoinStoreActivity.class).setup().get();
        ListView list = join.findViewById(R.id.join_store_quick_join_lv);
        // The suggested stores load by network after setup, so the test waits for at least one
        // row.
        Backend.waitFor(() -> list.getAdapter().getCount() > 0);

        // Read before the click so the server record and the toast can both be checked against
        // this id.
        int storeId = join.quickJoinAdapter.getItem(0).storeId;
        shadowOf(list).performItemClick(0);
        // Two waits in order: the server records the new storeId first, then the screen starts
        // home; peeking earlier would find nothing.
        Backend.waitFor(() -> user.optInt("storeId") == storeId);
        Backend.waitFor(() -> shadowOf(join).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), next(join).getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(server.state().store(storeId).optString("storeName")));
    }

    @Test
    public void scanAStoreCodeThenConfirmToJoin() {
        JSONObject user = signUp();
        JoinStoreActivity join = Robolectric.buildActivity(JoinStoreActivity.class).setup().get();
        // Uses the tap helper so the click is not dropped as coming too soon after an earlier one.
        StoreAuthorizeTest.tap(join.findViewById(R.id.join_store_rl));
        JoinStoreCodeScanActivity scan = Robolectric.buildActivity(JoinStoreCodeScanActivity.class, next(join)).setup().get();

        // A code the server does not recognise yields a toast and leaves the scanner open.
        scan.onResult(new Result("NOT-A-STORE", null, null, BarcodeFormat.QR_CODE));
        Backend.waitFor(() -> "无法识别的门店二维码".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!scan.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the same code still in view is not sent again at once

        // The store's joinCode is what the scanner accepts; it then finishes and starts the
        // confirm screen.
        String code = server.state().store(1003).optString("joinCode");
        scan.onResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        Backend.waitFor(scan::isFinishing);
        Intent confirmIntent = next(scan);
        assertEquals(JoinStoreConfirmActivity.class.getName(), confirmIntent.getComponent().getClassName());

        JoinStoreConfirmActivity confirm = Robolectric.buildActivity(JoinStoreConfirmActivity.class, confirmIntent).setup().get();
        String name = server.state().store(1003).optString("storeName");
        assertEquals("您即将加入" + name, text(confirm, R.id.tv_store_manager_join_store_confirm_store_name));
        confirm.findViewById(R.id.tv_store_manager_join_store_confirm_join).performClick();
        // Without the agreement box checked the join button only toasts and sends nothing.
        assertEquals(confirm.getString(R.string.text_read_protocol_and_policy), ShadowToast.getTextOfLatestToast());

        ((CheckBox) confirm.findViewById(R.id.cb_store_manager_join_store_confirm_agree)).setChecked(true);
        confirm.findViewById(R.id.tv_store_manager_join_store_confirm_join).performClick();
        // After checking the box the same button sends the join; the test waits for the server
        // record, then for the started screen.
        Backend.waitFor(() -> user.optInt("storeId") == 1003);
        Backend.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), next(confirm).getComponent().getClassName());
    }

    @Test
    public void changeStoreFromPersonalCenterReturnsHomeWithTheNewStore() {
        JSONObject user = signUp();
        // Joins two stores through the app's call so the change-store list has exactly two rows.
        join(1003);
        join(1004);
        // Home is built first so the test can show that changing store finishes the personal
        // center but leaves home alive.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(R.id.personalcenter_cl_change_store).performClick();
        ChangeStoreActivity change = Robolectric.buildActivity(ChangeStoreActivity.class, next(center)).setup().get();
        ListView list = change.findViewById(R.id.change_store_lv);
        Backend.waitFor(() -> list.getAdapter().getCount() == 2);

        // Row order is not assumed; the row holding store 1003 is picked whichever position it
        // has.
        int row = change.storeAdapter.getItem(0).storeId == 1003 ? 0 : 1;
        shadowOf(list).performItemClick(row);
        Backend.waitFor(() -> AuthManager.getUserInfo().storeId == 1003);
        Backend.waitFor(change::isFinishing);

        assertTrue(center.isFinishing() && !home.isFinishing());
        assertEquals(1003, user.optInt("storeId"));
        // Pause and resume make home reload its header; the wait then holds until the shown name
        // equals the server's name for 1003.
        homeScreen.pause().resume();
        TextView storeName = home.findViewById(R.id.home_header_view_tv_store_name);
        Backend.waitFor(() -> server.state().store(1003).optString("storeName").equals(storeName.getText().toString()));
    }

    @Test
    public void aStoreUnderReviewCannotBeChosen() {
        // An existing account with at least three stores, as the wait below requires.
        Backend.logIn("13900000001");
        int before = AuthManager.getUserInfo().storeId;
        ChangeStoreActivity change = Robolectric.buildActivity(ChangeStoreActivity.class).setup().get();
        ListView list = change.findViewById(R.id.change_store_lv);
        Backend.waitFor(() -> list.getAdapter().getCount() >= 3);

        int row = 0;
        while (change.storeAdapter.getItem(row).status != 2) row++;
        shadowOf(list).performItemClick(row);

        assertEquals("药店状态为审核中", ShadowToast.getTextOfLatestToast());
        // Choosing such a row only toasts; the current store id stays as it was.
        assertEquals(before, AuthManager.getUserInfo().storeId);
    }

    /** Logs in a phone the stand-in does not know yet: a new user in no store (status 0). */
    private JSONObject signUp() {
        String phone = String.format("1377700%04d", ++phones);
        // The returned JSON is the server's live record, so tests edit it to change later answers.
        Backend.logIn(phone);
        return server.state().users.get(phone);
    }

    /** Joins a store through the app's own call (the quick-join list's). */
    private static void join(int storeId) {
        // A one-element array because the anonymous listener can only capture effectively final
        // locals; the callback sets it.
        boolean[] done = {false};
        JoinStoreWebHelper.joinOrChangeStore(storeId, 0, new IModelResultListener<NetResultModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Only a SUCCESS code marks the join done; any other code leaves the wait below
                // polling.
                done[0] = NetCodeConstants.SUCCESS.equals(resultModel.code);
                return true;
            }

            @Override
            public void onSuccess(String code, NetResultModel data, List<NetResultModel> dataList, String message, String hint) {
            }

            @Override
            public void onFail(String code, String message, String hint) {
            }

            @Override
            public void onError(String errorMsg) {
            }
        });
        // Returns once the server has confirmed the join, so the next call sees the store.
        Backend.waitFor(() -> done[0]);
    }
}
