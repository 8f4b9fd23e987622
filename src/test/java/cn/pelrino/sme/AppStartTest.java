/*
 * Drives the app's start screens under Robolectric against the server that Backend.server()
 * returns, and checks that server's state for the codes, users, stores and tokens it holds. Each
 * test starts logged out. logIn walks through the login screen with the code the server recorded
 * and returns a started HomeActivity controller, which tests pause or resume to trigger lifecycle
 * work. Backend.waitFor calls hold each step until a visible effect of the one before has
 * appeared.
 */
package cn.pelrino.sme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.auth.LoginActivity;
import cn.pelrino.sme.base.baseviews.VerifyCodeView;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.home.HomeActivity;
import cn.pelrino.sme.privacy.PrivacyPolicyDialog;
import standin.server.StandInServer;

/** The start path: privacy consent, login, home, logout and an expired token. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static final String PHONE = "13900000001";
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        // Clears any login a previous test left behind, so every test begins on the
        // unauthenticated path.
        AuthManager.logout();
    }

    @Test
    public void firstLaunchShowsPrivacyConsentThenLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog && dialog.isShowing());
        // Clicks only after the title has text, so the dialog has loaded its content.
        Backend.waitFor(() -> ((TextView) dialog.findViewById(R.id.dialog_private_policy_title_tv)).getText().length() > 0);

        dialog.findViewById(R.id.dialog_private_policy_got_it_btn).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity finishes itself once consent is given, leaving login on top.
        assertTrue(main.isFinishing());
    }

    @Test
    public void loginWithTheTextedCodeOpensHomeWithItsGrid() {
        HomeActivity home = logIn(PHONE).get();

        // The expected size is the user's privileges array in the server's state, so the grid
        // should show one item per privilege.
        int held = server.state().users.get(PHONE).optJSONArray("privileges").length();
        Backend.waitFor(() -> ((RecyclerView) home.findViewById(R.id.home_gv_options)).getAdapter().getItemCount() == held);
        TextView storeName = home.findViewById(R.id.home_header_view_tv_store_name);
        // The store name must match the store whose id the logged-in user's info carries.
        assertEquals(server.state().store(AuthManager.getUserInfo().storeId).optString("storeName"), storeName.getText().toString());
    }

    @Test
    public void wrongCodeIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.auth_edt_phone)).setText(PHONE);
        login.findViewById(R.id.auth_btn_get_verify_code).performClick();
        Backend.waitFor(() -> server.state().codes.containsKey(PHONE));
        // Picks whichever of the two codes differs from the one issued, so the entry is always
        // wrong.
        String wrong = server.state().codes.get(PHONE).equals("000000") ? "111111" : "000000";

        ((VerifyCodeView) login.findViewById(R.id.auth_vcv_verify_code)).setText(wrong);
        TextView hint = login.findViewById(R.id.auth_tv_hint);
        // Non-empty hint text shows the refusal has come back; the assertions below run only after
        // it.
        Backend.waitFor(() -> hint.getText().length() > 0);

        assertFalse(AuthManager.isLogin());
        // Checks that no screen was opened after the refusal.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void logoutReturnsToLogin() {
        // The personal center opens over home, which the phone pauses (its PC-status poll stops); logout
        // then finishes home without a pause, so a poll left running would answer "not logged in" later.
        logIn(PHONE).pause();
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();

        center.findViewById(R.id.personalcenter_tv_logout).performClick();

        assertFalse(AuthManager.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredTokenReturnsToLogin() {
        ActivityController<HomeActivity> home = logIn(PHONE);
        // Invalidates every token on the server while the app still holds its own.
        server.state().tokens.clear();

        // Pausing and resuming makes home run its resume work again, now with a token the server
        // no longer knows.
        home.pause().resume();
        Backend.waitFor(() -> !AuthManager.isLogin());

        // Other activities may have been started through the application first, so the queue is
        // drained until a LoginActivity intent appears or the queue runs out.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    /** Logs in through the login screen with the code the stand-in texted; returns the home it opens. */
    private ActivityController<HomeActivity> logIn(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.auth_edt_phone)).setText(phone);
        login.findViewById(R.id.auth_btn_get_verify_code).performClick();
        // The code can only be typed once the server has recorded it.
        Backend.waitFor(() -> server.state().codes.containsKey(phone));

        ((VerifyCodeView) login.findViewById(R.id.auth_vcv_verify_code)).setText(server.state().codes.get(phone));
        // The login screen finishing is taken as the sign that the code was accepted.
        Backend.waitFor(login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Built from the intent login started, so home receives that same intent; setup runs it
        // through to resumed.
        return Robolectric.buildActivity(HomeActivity.class, home).setup();
    }
}
