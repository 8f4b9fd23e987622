/*
 * Static entry points that start the store-user list screen and the add-or-edit user screen.
 */
package cn.pelrino.sme.storemanager.userprivilege;

import android.content.Context;
import android.content.Intent;

import cn.pelrino.sme.storemanager.userprivilege.activity.UserPrivilegeEditActivity;
import cn.pelrino.sme.storemanager.userprivilege.activity.UserPrivilegeListActivity;
import cn.pelrino.sme.storemanager.userprivilege.model.UserModel;

/**
 * 店员与权限管理的入口
 */
public class UserPrivilegeManager {

    public static void enterUserPrivilegeListActivity(Context context) {
        context.startActivity(new Intent(context, UserPrivilegeListActivity.class));
    }

    /**
     * @param user 要修改的用户；null 为添加新用户
     */
    public static void enterUserPrivilegeEditActivity(Context context, UserModel user) {
        Intent intent = new Intent(context, UserPrivilegeEditActivity.class);
        // A null user is still put in as the extra, and the edit screen reads that null back to
        // choose add mode.
        intent.putExtra(UserPrivilegeEditActivity.EXTRA_USER, user);
        context.startActivity(intent);
    }
}
