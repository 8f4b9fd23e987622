/*
 * Checks the personal-center screens under Robolectric against a StandInServer after logging in as
 * a store user: the menu's version label and entries, the identity screen, the ID-card OCR helper
 * and the feedback form. Each test builds its activity directly, then checks the intent the
 * activity started next, the server's "Store" state part or the latest toast. Backend.waitFor is
 * used wherever a screen fills in after a network call.
 */
package cn.pelrino.sme.component.personalcenter;

import static cn.pelrino.sme.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.component.personalcenter.activity.FeedbackActivity;
import cn.pelrino.sme.component.personalcenter.activity.MyIdentityInfoActivity;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterWebActivity;
import cn.pelrino.sme.component.personalcenter.model.IDCardResultModel;
import cn.pelrino.sme.component.personalcenter.net.OCRWebHelper;
import cn.pelrino.sme.storemanager.userprivilege.activity.UserPrivilegeListActivity;
import standin.server.StandInServer;

/** Personal center: the menu, the config-driven web page, the version check, my identity info, the ID-card OCR call and feedback. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        // Logs in before every test; the identity test expects this user's phone number on screen.
        Backend.logIn("13900000002");
    }

    @Test
    public void menuOpensAboutPageUsersAndChecksTheVersion() {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // The label is the version string resource formatted with "4.3.0".
        assertEquals(center.getString(R.string.personalcenter_version_name, "4.3.0"), text(center, R.id.personalcenter_tv_version));

        center.findViewById(R.id.personalcenter_cl_about_sme).performClick();
        // Only the next started intent is taken; the web screen is built from it by hand.
        Intent about = shadowOf(center).getNextStartedActivity();
        PersonalCenterWebActivity web = Robolectric.buildActivity(PersonalCenterWebActivity.class, about).setup().get();
        // The web view is found by walking the view tree, so no id is needed.
        WebView page = findWebView(web.getWindow().getDecorView());
        Backend.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.baseUrl() + "web/introduction"));

        center.findViewById(R.id.personalcenter_cl_store_assistant_manage).performClick();
        // Only the target class is checked; the user list is not opened.
        assertEquals(UserPrivilegeListActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        center.findViewById(R.id.personalcenter_cl_version).performClick();
        // The version check answers asynchronously, so the test waits for the "latest version"
        // toast.
        Backend.waitFor(() -> center.getString(R.string.personalcenter_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myIdentityInfoOfAStoreUserHidesTheManagerParts() {
        MyIdentityInfoActivity identity = Robolectric.buildActivity(MyIdentityInfoActivity.class).setup().get();
        // The phone number appears only once the identity info has loaded, so it marks the screen
        // as ready.
        Backend.waitFor(() -> text(identity, R.id.my_indentity_info_tv_phone_number).equals("13900000002"));

        assertEquals(server.state().store(1001).optString("storeName"), text(identity, R.id.my_indentity_info_tv_store_name));
        // For a store user the admin, bank and reset-upload parts are all gone, not merely
        // invisible.
        assertEquals(View.GONE, identity.findViewById(R.id.my_indentity_info_fl_admin).getVisibility());
        assertEquals(View.GONE, identity.findViewById(R.id.my_indentity_info_cl_net_business_bank).getVisibility());
        assertEquals(View.GONE, identity.findViewById(R.id.my_indentity_info_tv_reset_upload_info).getVisibility());
    }

    @Test
    public void idCardOcrReadsAnUploadedCardAndRefusesAnotherPicture() throws Exception {
        // Image 1 of the store is used as the ID card and image 0 as a picture that is not one.
        JSONArray images = server.state().part("Store").getJSONArray("images");
        String card = server.baseUrl() + "file-service/img?id=" + images.getJSONObject(1).getInt("id");
        String licence = server.baseUrl() + "file-service/img?id=" + images.getJSONObject(0).getInt("id");

        Object[] got = resolve(card);
        assertEquals("王建国", ((IDCardResultModel) got[0]).name);
        assertEquals("330102198003151234", ((IDCardResultModel) got[0]).idNum);
        // For the other picture the failure message comes back in slot 1.
        assertEquals("未识别到身份证信息，请重新拍照", resolve(licence)[1]);
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        PersonalCenterManager.enterFeedbackActivity(center);
        Intent started = shadowOf(center).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
        View submit = feedback.findViewById(R.id.feedback_bt_submit);
        EditText text = feedback.findViewById(R.id.feedback_et);
        // Text of spaces only leaves submit disabled.
        text.setText("   ");
        assertFalse(submit.isEnabled());

        // Counted before sending so the test can prove exactly one entry was added.
        int before = server.state().part("Store").getJSONArray("feedback").length();
        text.setText("盘点时扫码偶尔没有反应");
        submit.performClick();
        // The screen closes only after the server accepted the feedback.
        Backend.waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JSONArray all = server.state().part("Store").getJSONArray("feedback");
        assertEquals(before + 1, all.length());
        assertEquals("盘点时扫码偶尔没有反应", all.getJSONObject(all.length() - 1).getString("content"));
    }

    /** OCRWebHelper.resolveID, the public call: {model, fail message}. */
    private static Object[] resolve(String pictureUrl) {
        // Slot 0 holds the parsed model, slot 1 a failure or error message, and slot 2 becomes
        // non-null on any callback, which ends the wait.
        Object[] out = new Object[3];
        OCRWebHelper.resolveID(1001, pictureUrl, new IModelResultListener<IDCardResultModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                return true;
            }

            @Override
            public void onSuccess(String code, IDCardResultModel data, List<IDCardResultModel> dataList, String message, String hint) {
                out[0] = data;
                out[2] = true;
            }

            @Override
            public void onFail(String code, String message, String hint) {
                out[1] = message;
                out[2] = true;
            }

            @Override
            public void onError(String errorMsg) {
                // Errors go into the same slot as failures, so callers cannot tell the two apart.
                out[1] = errorMsg;
                out[2] = true;
            }
        });
        Backend.waitFor(() -> out[2] != null);
        return out;
    }

    /**
     * Depth-first search that returns the first WebView under v, or null if there is none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
