/*
 * Drives the store user-privilege screens under Robolectric against an in-process backend, and
 * checks each result both on screen (toasts, check boxes, list rows) and in the server's stored
 * state. setUp logs in as the store manager before every test. The main test goes from the
 * personal center to the user list and adds a user through the edit screen. It then reopens that
 * user to change and finally remove them, pausing and resuming the list before each reopen and
 * waiting for the user's row. The helpers edit, row and position find screens and rows, and member
 * reads the membership record the server saved.
 */
package cn.pelrino.sme.storemanager.userprivilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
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
import cn.pelrino.sme.component.personalcenter.activity.PersonalCenterActivity;
import cn.pelrino.sme.storemanager.userprivilege.activity.UserPrivilegeEditActivity;
import cn.pelrino.sme.storemanager.userprivilege.activity.UserPrivilegeListActivity;
import standin.server.StandInServer;

/** Store users and privileges, run by the manager of store 1001 from personal center. */
@RunWith(RobolectricTestRunner.class)
public class UserPrivilegeTest {

    /**
     * The user the main test adds; both the list lookup (position) and the server lookup (member)
     * use this phone, so every step refers to the same person.
     */
    private static final String NEW_PHONE = "13777020001";
    /**
     * Set in setUp from Backend.server(); member() reads its state directly to confirm what each
     * save really stored.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.server();
        // Every test starts as this phone; aStoreUserCannotManageUsers logs in again as another
        // phone afterwards.
        Backend.logIn("13900000001");
    }

    @Test
    public void addAUserWithPrivilegesThenChangeAndRemoveThem() throws Exception {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so the list screen is
        // built from the intent this click started.
        center.findViewById(R.id.personalcenter_cl_store_assistant_manage).performClick();
        ActivityController<UserPrivilegeListActivity> listScreen = Robolectric.buildActivity(UserPrivilegeListActivity.class,
                shadowOf(center).getNextStartedActivity()).setup();
        UserPrivilegeListActivity list = listScreen.get();
        ListView users = list.findViewById(R.id.user_privilege_list_lv);
        // The list fills asynchronously from the server; the test goes on only once at least two
        // users are shown.
        Backend.waitFor(() -> users.getAdapter().getCount() >= 2);

        list.findViewById(R.id.llNavRight).performClick();
        // edit() also waits for the privilege catalogue and makes its rows reachable, so row() can
        // be used at once.
        UserPrivilegeEditActivity add = edit(shadowOf(list).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.user_privilege_edit_name_et)).setText("吴新人");
        ((EditText) add.findViewById(R.id.user_privilege_edit_phone_et)).setText(NEW_PHONE);
        View stock = row(add, "门店盘点");
        CheckBox modifyInventory = stock.findViewById(R.id.privileges_modify_inventory_button);
        // A fresh add screen keeps the modify-inventory sub-box disabled until its row's own box
        // is checked, which is why the row box is checked first.
        assertFalse(modifyInventory.isEnabled());
        ((CheckBox) stock.findViewById(R.id.privilege_item_cb)).setChecked(true);
        modifyInventory.setChecked(true);
        add.findViewById(R.id.user_privilege_edit_save_btn).performClick();
        // The screen finishes only after the save has been answered, so waiting for isFinishing
        // orders the toast and state checks after the request.
        Backend.waitFor(add::isFinishing);
        assertEquals("已添加1名店员", ShadowToast.getTextOfLatestToast());
        // Checking the row plus its sub-box is stored as two ids; comparing the array's string
        // pins both the values and their order.
        assertEquals("[2,10]", member(NEW_PHONE).getJSONArray("privileges").toString());

        // Pausing and resuming the list screen is followed by waiting for the new phone to show up
        // before clicking its row.
        listScreen.pause().resume();
        Backend.waitFor(() -> position(users, NEW_PHONE) >= 0);
        shadowOf(users).performItemClick(position(users, NEW_PHONE));
        UserPrivilegeEditActivity change = edit(shadowOf(list).getNextStartedActivity());
        View changedStock = row(change, "门店盘点");
        // The change screen loads the saved privileges, so the sub-box opens already checked.
        assertTrue(((CheckBox) changedStock.findViewById(R.id.privileges_modify_inventory_button)).isChecked());
        ((CheckBox) changedStock.findViewById(R.id.privilege_item_cb)).setChecked(false);
        // Unchecking a row's box also clears its sub-box, which is why the next save keeps neither
        // of the two ids.
        assertFalse(((CheckBox) changedStock.findViewById(R.id.privileges_modify_inventory_button)).isChecked());
        ((CheckBox) row(change, "远程问诊").findViewById(R.id.privilege_item_cb)).setChecked(true);
        change.findViewById(R.id.user_privilege_edit_save_btn).performClick();
        Backend.waitFor(change::isFinishing);
        // After the stock row is turned off and the other row is turned on, only one id remains.
        assertEquals("[3]", member(NEW_PHONE).getJSONArray("privileges").toString());

        listScreen.pause().resume();
        Backend.waitFor(() -> position(users, NEW_PHONE) >= 0);
        shadowOf(users).performItemClick(position(users, NEW_PHONE));
        UserPrivilegeEditActivity remove = edit(shadowOf(list).getNextStartedActivity());
        remove.findViewById(R.id.user_privilege_edit_remove_btn).performClick();
        Backend.waitFor(remove::isFinishing);
        // After removal member() finds no membership in store 1001 for the phone, so it gives
        // null.
        assertNull(member(NEW_PHONE));
    }

    @Test
    public void aPhoneAlreadyInTheStoreOrMalformedIsNotAdded() {
        // An intent without a user opens the screen in add mode, the same way the nav button does
        // in the main test.
        UserPrivilegeEditActivity add = edit(new Intent());
        ((EditText) add.findViewById(R.id.user_privilege_edit_name_et)).setText("李店员");
        EditText phone = add.findViewById(R.id.user_privilege_edit_phone_et);
        phone.setText("1390000");
        add.findViewById(R.id.user_privilege_edit_save_btn).performClick();
        // The seven-digit phone is rejected on the device: the toast is asserted without any wait,
        // so no request was needed to produce it.
        assertEquals(add.getString(R.string.auth_input_phone_error), ShadowToast.getTextOfLatestToast());

        phone.setText("13900000002");
        add.findViewById(R.id.user_privilege_edit_save_btn).performClick();
        // This phone is already a member of the store; the server's refusal arrives asynchronously
        // as a toast, and the screen must stay open.
        Backend.waitFor(() -> "该手机号已是本店店员".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void aStoreUserCannotManageUsers() {
        Backend.logIn("13900000002");
        UserPrivilegeListActivity list = Robolectric.buildActivity(UserPrivilegeListActivity.class).setup().get();
        // Logged in as a plain store user, the list screen shows the refusal toast and loads no
        // rows.
        Backend.waitFor(() -> "只有店长可以管理店员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) list.findViewById(R.id.user_privilege_list_lv)).getAdapter().getCount());
    }

    /** The edit screen once the privilege catalogue has loaded. */
    private static UserPrivilegeEditActivity edit(Intent intent) {
        UserPrivilegeEditActivity edit = Robolectric.buildActivity(UserPrivilegeEditActivity.class, intent).setup().get();
        ListView privileges = edit.findViewById(R.id.privileges_layout_listview);
        // The catalogue is expected to hold exactly five privileges; any other count makes this
        // wait time out.
        Backend.waitFor(() -> privileges.getAdapter().getCount() == 5);
        // populateItems adds the adapter's row views as ListView children, which row() then reads
        // through getChildAt.
        shadowOf(privileges).populateItems();
        return edit;
    }

    /**
     * Matches a privilege row by its displayed name text and throws AssertionError naming the row
     * when none matches, so a renamed privilege fails with a clear message.
     */
    private static View row(Activity edit, String name) {
        ListView privileges = edit.findViewById(R.id.privileges_layout_listview);
        for (int i = 0; i < privileges.getChildCount(); i++) {
            View row = privileges.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.privilege_item_name_tv)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Searches the adapter's UserModel items by phone and gives -1 when the phone is absent, which
     * the waitFor conditions test against.
     */
    private static int position(ListView users, String phone) {
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (phone.equals(((cn.pelrino.sme.storemanager.userprivilege.model.UserModel) users.getAdapter().getItem(i)).phone)) return i;
        }
        return -1;
    }

    /** The phone's membership of store 1001, or null. */
    private JSONObject member(String phone) throws Exception {
        // If the phone has no user record, u is null, the loop never runs, and null is returned.
        JSONObject u = server.state().users.get(phone);
        JSONArray all = server.state().part("Store").getJSONArray("members");
        for (int i = 0; u != null && i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            // A membership counts only when both the userId and store 1001 match; the same user's
            // memberships in other stores are ignored.
            if (m.getInt("userId") == u.getInt("userId") && m.getInt("storeId") == 1001) return m;
        }
        return null;
    }
}
