/*
 * Shows a dialog that lists the permissions still missing and offers to fix them, either by asking
 * the system again or by opening the app's settings page. Every overload ends in the six-argument
 * showDenyPermissionDialog. That method keeps only the permissions not yet held, names them
 * through permissionMap, and builds the dialog's buttons. Hints for a single permission can be
 * turned off; the choice is stored through SharedPreferencesHelper under a key derived from the
 * permission name.
 */
package cn.pelrino.sme.permissioncenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.eltetor.baseview.widget.UniversalDialog;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionDialogManager {
    /**
     * Display names keyed by permission string. A permission missing from this map appears in the
     * dialog as its raw string.
     */
    private static final Map<String, String> permissionMap = new HashMap<String, String>() {
        {
            put("android.permission.ACCESS_FINE_LOCATION", "精确定位权限");
            put("android.permission.ACCESS_COARSE_LOCATION", "粗略定位权限");
            put("android.permission.CAMERA", "相机权限");
            put("android.permission.READ_CONTACTS", "读取联系人信息权限");
            put("android.permission.WRITE_CONTACTS", "修改联系人信息权限");
            put("android.permission.GET_ACCOUNTS", "获取用户信息权限");
            put("android.permission.READ_CALENDAR", "读取日程信息权限");
            put("android.permission.WRITE_CALENDAR", "修改日程信息权限");
            put("android.permission.READ_PHONE_STATE", "读取手机信息权限");
            put("android.permission.CALL_PHONE", "拨打电话权限");
            put("com.android.voicemail.permission.ADD_VOICEMAIL", "添加语音记录权限");
            put("android.permission.USE_SIP", "拨打网络电话权限");
            put("android.permission.PROCESS_OUTGOING_CALLS", "拨号权限");
            put("android.permission.SEND_SMS", "发送短信权限");
            put("android.permission.RECEIVE_SMS", "接收短信权限");
            put("android.permission.READ_SMS", "读取短信权限");
            put("android.permission.RECEIVE_WAP_PUSH", "接收服务信息权限");
            put("android.permission.RECEIVE_MMS", "接收彩信权限");
            put("android.permission.BODY_SENSORS", "使用传感器权限");
            put("android.permission.RECORD_AUDIO", "录音权限");
            put("android.permission.READ_EXTERNAL_STORAGE", "读取外置存储权限");
            put("android.permission.WRITE_EXTERNAL_STORAGE", "写入外置存储权限");
        }
    };

    /**
     * Passes autoDismiss as false, so this form never offers the option to stop future hints.
     */
    public static void showDenyPermissionDialog(Context context, String permission, String msg, boolean requestAgain) {
        showDenyPermissionDialog(context, new String[]{permission}, msg, false, requestAgain);
    }

    public static void showDenyPermissionDialog(Context context, String permission, String msg, boolean autoDismiss, boolean requestAgain) {
        showDenyPermissionDialog(context, new String[]{permission}, msg, autoDismiss, requestAgain);
    }

    public static void showDenyPermissionDialog(Context context, String[] permissions, String msg, boolean autoDismiss, boolean requestAgain) {
        showDenyPermissionDialog(context, permissions, msg, autoDismiss, requestAgain, null);
    }

    public static void showDenyPermissionDialog(final Context context, final String[] permissions, String msg, final boolean autoDismiss, final boolean requestAgain, final OnDialogDismissListener dismissListener) {
        String hint;
        // Only permissions[0] is checked for null. It is also the entry used for the suppression
        // key below.
        if (context == null || permissions == null || permissions.length == 0 || permissions[0] == null) {
            return;
        }

        hint = "";
        final List<String> permissionList = new ArrayList<>();
        // Each permission not currently held is collected and appended to hint after a <br></br>
        // break. For example, with {CAMERA, RECORD_AUDIO} and only the camera missing, hint ends
        // as <br></br>相机权限<br></br>.
        for (int i = 0; i < permissions.length; i++) {
            final String permission = permissions[i];
            if (!PermissionUtil.hasPermission(context, permission)) {
                permissionList.add(permission);
                String permissionStr = permissionMap.get(permission);
                if (permissionStr == null) {
                    permissionStr = permission;
                }
                hint += "<br></br>" + permissionStr;
            }
        }
        hint += "<br></br>";

        // If every listed permission is already held, no dialog is built and the dismiss listener
        // is never called.
        if (permissionList.size() == 0) {
            return;
        }

        final UniversalDialog dialog = new UniversalDialog(context);
        // The dismiss listener receives the dialog itself, not the DialogInterface passed to
        // onDismiss.
        if (dismissListener != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dismissListener.onDialogDismiss(dialog);
                }
            });
        }
        dialog.setTitle("温馨提示");
        dialog.setContent(Html.fromHtml("<font color='#2f3132'>距您享受心仪的掌店易功能还缺</font><p/><font color='#fd5c02'>"
                + hint + "</font><p/><font color='#999999' size=32>点击设置可直接进入掌店易APP权限配置页面</font>"));
        // With autoDismiss true and exactly one permission, the user can silence this dialog for
        // that permission. The key replaces dots with underscores, so android.permission.CAMERA
        // becomes android_permission_CAMERA.
        if (autoDismiss) {
            final String flagPermission = permissions[0].replaceAll("\\.", "_");
            if (permissions.length == 1) {
                // 用户已选择不再提示该权限
                boolean noMoreHint = SharedPreferencesHelper.hasUserDefault(flagPermission) && !SharedPreferencesHelper.getUserDefault(flagPermission, boolean.class);
                if (noMoreHint) {
                    return;
                }
                dialog.addButton("不再提示", 2, new UniversalDialog.OnClickListener() {
                    @Override
                    public void onClick(UniversalDialog dialog, View view) {
                        SharedPreferencesHelper.setUserDefault(flagPermission, false);
                        dialog.dismiss();
                    }
                });
            }
        }
        // The settings button dismisses the dialog on both paths. With requestAgain, it asks the
        // system for the same permissions and shows a success toast only when PermissionUtil
        // reports no denied ones. Otherwise it opens this package's details page in the system
        // settings.
        dialog.addButton("点击设置", 1, new UniversalDialog.OnClickListener() {
            @Override
            public void onClick(UniversalDialog dialog, View view) {
                if (requestAgain) {
                    PermissionUtil.needPermissions(context, permissions, new PermissionUtil.OnPermissionActionListener() {
                        @Override
                        public void onAcceptPermissions(String permissionName) {

                        }

                        @Override
                        public void onDenyPermissions(String[] deniedPermissions, Boolean[] showRationaleFlags) {
                            if (deniedPermissions == null) {
                                Toast.makeText(context, "权限设置成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "权限设置失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Intent appSettingIntent = new Intent();
                    appSettingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettingIntent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(appSettingIntent);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Set as the dialog's dismiss listener, so it receives the dialog each time the dialog is
     * dismissed.
     */
    public interface OnDialogDismissListener {
        void onDialogDismiss(Dialog dialog);
    }
}
