/*
 * Robolectric tests for the pages reached from the V-shop home's my tab: delivery fee, guider
 * list, contact phones and voice reminders. setUp logs in, builds the shop home and switches it to
 * the my tab, and tearDown destroys it. open() clicks an entry on that tab and builds the activity
 * it started. save() clicks the right side of a page's navigation bar. Expected values are read
 * from store 1001's shop object in the server's Vdian state, the same object the pages change.
 */
package cn.pelrino.sme.component.vdian;

import static cn.pelrino.sme.Screens.press;
import static cn.pelrino.sme.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.eltetor.utils.FastClickDetectUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.pelrino.sme.Backend;
import cn.pelrino.sme.R;
import cn.pelrino.sme.base.baseviews.SwitchButton;
import cn.pelrino.sme.base.baseviews.YSBNavigationBar;
import cn.pelrino.sme.component.vdian.activity.VDianMyContactPhoneActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyDeliveryChargeSettingActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyOrderChargeSettingActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyShoppingListActivity;
import cn.pelrino.sme.component.vdian.activity.VDianMyVoiceRemindActivity;
import cn.pelrino.sme.component.vdian.activity.VdianHomeManagerActivity;
import cn.pelrino.sme.component.vdian.model.GetGuiderModel;
import cn.pelrino.sme.component.vdian.widget.VDianShoppingListFootLayout;
import standin.server.StandInServer;

/** The V-shop's "me" tab: delivery fees, guiders and the WeChat invite, contact phones, voice reminders. */
@RunWith(RobolectricTestRunner.class)
public class VdianMeTest {

    private StandInServer server;
    /**
     * The shop home built in setUp; every test opens its page from this activity's my tab.
     */
    private ActivityController<VdianHomeManagerActivity> shop;

    @Before
    public void setUp() {
        server = Backend.server();
        Backend.logIn("13900000001");
        // lastClickTime is a static field, so it is reset to 0 for each test, leaving clicks from
        // an earlier test no bearing on this one's.
        ReflectionHelpers.setStaticField(FastClickDetectUtil.class, "lastClickTime", 0L);
        shop = Robolectric.buildActivity(VdianHomeManagerActivity.class).setup();
        shop.get().findViewById(R.id.ll_tab_my).performClick();
        // Idling runs the tab switch, so the my tab's entries exist before the tests click them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        shop.pause().stop().destroy();
    }

    @Test
    public void deliveryFeeIsShownAndEditedAsWholeYuan() throws Exception {
        VDianMyDeliveryChargeSettingActivity fees = open(R.id.tv_component_vdian_my_fragment_charge_setting, VDianMyDeliveryChargeSettingActivity.class);
        TextView own = fees.findViewById(R.id.tv_vdian_delivery_setting_iv_own_value);
        Backend.waitFor(() -> own.getText().length() > 0);
        assertEquals(String.format("%.2f元/单", shop().getDouble("deliverFee")), own.getText().toString());
        assertEquals(String.format("%.2f元/单", shop().getDouble("mtFee")),
                ((TextView) fees.findViewById(R.id.tv_vdian_delivery_setting_iv_meituan_value)).getText().toString());

        fees.findViewById(R.id.tv_vdian_delivery_setting_rl_own).performClick();
        // Robolectric only records the started intent, so the edit page is built from it.
        VDianMyOrderChargeSettingActivity edit = Robolectric.buildActivity(VDianMyOrderChargeSettingActivity.class,
                shadowOf(fees).getNextStartedActivity()).setup().get();
        EditText money = edit.findViewById(R.id.edt_component_vdian_order_charge_setting_activity_money);
        Backend.waitFor(() -> money.getText().length() > 0);
        money.setText("2.5");
        save(edit, R.id.nav_component_vdian_order_charge_setting_activity);
        assertEquals("请输入大于等于0的整数", ShadowToast.getTextOfLatestToast());

        money.setText("8");
        save(edit, R.id.nav_component_vdian_order_charge_setting_activity);
        Backend.waitFor(edit::isFinishing);
        assertEquals(8, shop().getInt("deliverFee"));
        // The fee page, still running, is expected to refresh its own value once the edit page
        // finishes.
        Backend.waitFor(() -> own.getText().toString().equals("8.00元/单"));
    }

    @Test
    public void guiderIsMadeDefaultAndInviteWithoutWeChatSaysSo() throws Exception {
        VDianMyShoppingListActivity guiders = open(R.id.tv_component_vdian_my_fragment_shopping_list, VDianMyShoppingListActivity.class);
        RecyclerView list = guiders.findViewById(R.id.rv_component_vdian_my_shopping_list);
        int n = shop().getJSONArray("guiders").length();
        Backend.waitFor(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == n);
        GetGuiderModel second = (GetGuiderModel) ((BaseQuickAdapter) list.getAdapter()).getData().get(1);

        holder(list, 1).findViewById(R.id.tv_component_vdian_my_shopping_list_name_set_default).performClick();
        // Confirms the prompt that the set-default tap opens.
        press("确认");
        // Compared by guiderId: the list is expected to reorder with the new default first.
        Backend.waitFor(() -> ((GetGuiderModel) ((BaseQuickAdapter) list.getAdapter()).getData().get(0)).guiderId == second.guiderId);
        assertEquals(1, guider(second.guiderId).getInt("bDefault"));

        // The footer follows the n guiders at position n. withText finds a view inside it, so the
        // loop climbs parents up to the VDianShoppingListFootLayout that takes the click.
        View invite = withText(holder(list, n), "邀请新导购");
        while (!(invite instanceof VDianShoppingListFootLayout)) invite = (View) invite.getParent();
        invite.performClick();
        Backend.waitFor(guiders::isFinishing);
        assertEquals("设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addedGuiderIsSavedFromTheNavButton() throws Exception {
        VDianMyShoppingListActivity guiders = open(R.id.tv_component_vdian_my_fragment_shopping_list, VDianMyShoppingListActivity.class);
        RecyclerView list = guiders.findViewById(R.id.rv_component_vdian_my_shopping_list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        int n = shop().getJSONArray("guiders").length();
        Backend.waitFor(() -> adapter.getData().size() == n);
        View add = withText(holder(list, n), "新增");
        while (!(add instanceof VDianShoppingListFootLayout)) add = (View) add.getParent();
        add.performClick();
        EditText field = holder(list, n).findViewById(R.id.edt_component_vdian_my_shopping_list_name);
        field.requestFocus();
        field.setText("wx_new_guider");
        assertEquals(View.VISIBLE, ((YSBNavigationBar) guiders.findViewById(R.id.nav_component_vdian_my_shopping_list)).getRightLayout().getVisibility());
        save(guiders, R.id.nav_component_vdian_my_shopping_list);
        // Looks for the quoted name in the JSON text, so a longer name merely containing it does
        // not match.
        Backend.waitFor(() -> shop().optJSONArray("guiders").toString().contains("\"wx_new_guider\""));
        Backend.waitFor(() -> adapter.getData().size() == n + 1);
    }

    @Test
    public void contactPhonesNeedAMobileFirst() throws Exception {
        VDianMyContactPhoneActivity phones = open(R.id.tv_component_vdian_my_fragment_contact_phone, VDianMyContactPhoneActivity.class);
        EditText first = phones.findViewById(R.id.edt_component_vdian_my_contact_phone_1);
        Backend.waitFor(() -> first.getText().toString().equals(shop().optJSONObject("phones").optString("phone")));

        first.setText("0571888");
        save(phones, R.id.nav_component_vdian_my_contact_phone);
        // Read right after the click without waiting, so this check has already run before save()
        // returns.
        assertEquals("第一个电话需输入手机号，用于接收短信", ShadowToast.getTextOfLatestToast());

        first.setText("13911112222");
        ((EditText) phones.findViewById(R.id.edt_component_vdian_my_contact_phone_3)).setText("12345");
        save(phones, R.id.nav_component_vdian_my_contact_phone);
        Backend.waitFor(() -> "联系电话格式不正确：12345".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phones.isFinishing());

        ((EditText) phones.findViewById(R.id.edt_component_vdian_my_contact_phone_3)).setText("");
        save(phones, R.id.nav_component_vdian_my_contact_phone);
        Backend.waitFor(phones::isFinishing);
        assertEquals("13911112222", shop().getJSONObject("phones").getString("phone"));
    }

    @Test
    public void voiceRemindersSwitchOnlyAfterTheServerAgrees() throws Exception {
        VDianMyVoiceRemindActivity voice = open(R.id.tv_component_vdian_my_fragment_voice_remind_setting, VDianMyVoiceRemindActivity.class);
        SwitchButton app = voice.findViewById(R.id.sb_component_vdian_my_voice_remind_business_background_app);
        SwitchButton pc = voice.findViewById(R.id.sb_component_vdian_my_voice_remind_business_background_pc);
        int appWas = shop().getInt("voiceApp"), pcWas = shop().getInt("voicePc");
        Backend.waitFor(() -> app.isOpened() == (appWas == 0) && pc.isOpened() == (pcWas == 0));

        pc.performClick();
        // Right after the click the switch still shows its old state, since the server has not
        // answered yet.
        assertEquals(pcWas == 0, pc.isOpened());
        Backend.waitFor(() -> pc.isOpened() == (pcWas != 0));
        // 1 - pcWas toggles between 0 and 1, e.g. 1 becomes 0.
        assertEquals(1 - pcWas, shop().getInt("voicePc"));
        assertEquals(appWas, shop().getInt("voiceApp"));
    }

    /**
     * Checks that the intent started by the entry targets cls, then builds that activity through
     * setup(), which takes it through create, start and resume.
     */
    private <T extends Activity> T open(int entry, Class<T> cls) {
        shop.get().findViewById(entry).performClick();
        Intent next = shadowOf(shop.get()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * Clicks the right-hand layout of the YSBNavigationBar with the given id, which these pages
     * use as their save action.
     */
    private static void save(Activity page, int bar) {
        ((YSBNavigationBar) page.findViewById(bar)).getRightLayout().performClick();
    }

    /**
     * Re-reads store 1001's shop object on each call, so checks see the latest server changes;
     * checked JSON exceptions become IllegalStateException so lambdas can call it.
     */
    private JSONObject shop() {
        try {
            return server.state().part("Vdian").getJSONObject("shops").getJSONObject("1001");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Linear search by guiderId; returns null when no guider has that id.
     */
    private JSONObject guider(int id) throws Exception {
        JSONArray all = shop().getJSONArray("guiders");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("guiderId") == id) return all.getJSONObject(i);
        }
        return null;
    }

    /**
     * findViewHolderForAdapterPosition returns null for unbound positions. The list is therefore
     * laid out 4000 pixels tall first, enough that the footer after the guiders is expected to be
     * bound.
     */
    private static View holder(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
