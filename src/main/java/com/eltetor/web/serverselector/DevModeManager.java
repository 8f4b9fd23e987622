/*
 * Keeps the developer settings in SharedPreferencesHelper and turns them into the server base URL
 * and the debug-toast switch that the networking code reads. The settings dialog, opened by
 * manyClicks, writes the server and toast keys. checkActivation flips a per-package activation
 * flag and, when switching it off, wipes both keys. getCurrentDomain, isDefault and
 * getIsDebugToast only read these keys, so they see a dialog's change at once, while code that
 * cached the domain keeps the old value. The click-counting state is static and shared by every
 * caller.
 */
package com.eltetor.web.serverselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltetor.baseview.widget.UniversalDialogV2;
import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.CommonUtil;

/**
 * 开发模式与服务器地址。地址优先取开发设置里保存的值，否则取系统属性 sme.server（默认本机）。
 * 开发设置在连续点击后以对话框打开；保存的地址在应用重启后生效（HttpConfig.DOMAIN 只读一次）。
 */
public class DevModeManager {

    private static final String KEY_SERVER = "dev_mode_server";
    private static final String KEY_DEBUG_TOAST = "dev_mode_debug_toast";
    /**
     * Prefix only: the caller's package name is appended, so each package keeps its own activation
     * flag.
     */
    private static final String KEY_ACTIVATED = "dev_mode_activated_";

    /** 打开开发设置需要的连续点击次数，两次点击间隔不超过 CLICK_INTERVAL 毫秒 */
    private static final int CLICK_COUNT = 5;
    private static final long CLICK_INTERVAL = 1000;

    /**
     * Static, so clicks made on different screens count toward the same run.
     */
    private static int clickCount;
    private static long lastClickTime;

    /**
     * 当前服务器地址，以"/"结尾
     */
    public static String getCurrentDomain() {
        String domain = getSavedServer();
        if (CommonUtil.isStringEmpty(domain)) {
            // With no saved server, the JVM property sme.server is read, falling back to the local
            // address given here.
            domain = System.getProperty("sme.server", "http://127.0.0.1:8080/");
        }
        return domain.endsWith("/") ? domain : domain + "/";
    }

    /**
     * 没有在开发设置里选过服务器
     */
    public static boolean isDefault() {
        return CommonUtil.isStringEmpty(getSavedServer());
    }

    public static String getServerInfo() {
        return getCurrentDomain();
    }

    /**
     * 是否在每次请求时提示URL
     */
    public static boolean getIsDebugToast() {
        // contains is checked first, so a missing key reads as false instead of depending on what
        // getUserDefault returns for an absent key.
        return SharedPreferencesHelper.contains(KEY_DEBUG_TOAST)
                && Boolean.TRUE.equals(SharedPreferencesHelper.getUserDefault(KEY_DEBUG_TOAST, Boolean.class));
    }

    /**
     * 连续快速点击 CLICK_COUNT 次后打开开发设置
     */
    public static void manyClicks(Activity activity) {
        long now = System.currentTimeMillis();
        // A gap longer than CLICK_INTERVAL starts a new run at 1; otherwise the run grows. E.g.
        // clicks at 0, 400, 900, 1500 and 2100 ms reach 5 and open the dialog, while any pause
        // over 1000 ms drops the count back to 1.
        clickCount = now - lastClickTime > CLICK_INTERVAL ? 1 : clickCount + 1;
        lastClickTime = now;
        if (clickCount >= CLICK_COUNT) {
            // Reset before showing, so clicks made while the dialog is up begin a fresh run.
            clickCount = 0;
            showSettingDialog(activity);
        }
    }

    /**
     * 开发模式开启时才进入目标页面
     */
    public static void goToTargetActivity(Activity activity, Class<?> target) {
        // Without the flag the call does nothing, and the user gets no message.
        if (isActivated(activity.getPackageName())) {
            activity.startActivity(new Intent(activity, target));
        }
    }

    /**
     * 开发模式开关。关闭时恢复默认服务器，并在之后调用 onSwitched（服务器已改变）。
     */
    public static void checkActivation(final Context context, final String packageName, final View.OnClickListener onSwitched) {
        // Read once when the dialog is built; the confirm button writes the inverse of this
        // captured value, not of a fresh read.
        final boolean activated = isActivated(packageName);
        final UniversalDialogV2 dialog = new UniversalDialogV2(context);
        dialog.setTitleVisible(false);
        dialog.setContentText(activated ? "关闭开发模式并恢复默认服务器？" : "开启开发模式？");
        dialog.addButton("取消", 0, v -> dialog.dismiss());
        dialog.addButton("确认", 1, v -> {
            dialog.dismiss();
            SharedPreferencesHelper.setUserDefault(KEY_ACTIVATED + packageName, !activated);
            if (activated) {
                // Measured before the reset below changes the saved server, so onSwitched fires
                // only when a server had been chosen in the settings.
                boolean changed = !isDefault();
                SharedPreferencesHelper.setUserDefault(KEY_SERVER, "");
                SharedPreferencesHelper.setUserDefault(KEY_DEBUG_TOAST, false);
                if (changed && onSwitched != null) {
                    onSwitched.onClick(v);
                }
            }
            Toast.makeText(context, activated ? "开发模式已关闭" : "开发模式已开启", Toast.LENGTH_SHORT).show();
        });
        dialog.show();
    }

    /**
     * False both when the key is absent and when it holds false.
     */
    private static boolean isActivated(String packageName) {
        return SharedPreferencesHelper.contains(KEY_ACTIVATED + packageName)
                && Boolean.TRUE.equals(SharedPreferencesHelper.getUserDefault(KEY_ACTIVATED + packageName, Boolean.class));
    }

    private static String getSavedServer() {
        // Null only when nothing was ever saved; any saved value, even an empty one, is returned
        // as stored.
        return SharedPreferencesHelper.contains(KEY_SERVER) ? SharedPreferencesHelper.getUserDefault(KEY_SERVER, String.class) : null;
    }

    /**
     * 开发设置：服务器地址、请求时提示URL
     */
    private static void showSettingDialog(final Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText etServer = new EditText(activity);
        etServer.setSingleLine();
        etServer.setHint("http://127.0.0.1:8080/");
        // Prefilled with the address in effect, so pressing save without edits stores that address
        // explicitly and isDefault stops reporting the default.
        etServer.setText(getCurrentDomain());
        final CheckBox cbToast = new CheckBox(activity);
        cbToast.setText("请求时提示URL");
        cbToast.setChecked(getIsDebugToast());
        layout.addView(etServer);
        layout.addView(cbToast);

        final UniversalDialogV2 dialog = new UniversalDialogV2(activity);
        dialog.setTitle("开发设置");
        dialog.addViewToContent(layout);
        dialog.addButton("恢复默认", 0, v -> {
            dialog.dismiss();
            SharedPreferencesHelper.setUserDefault(KEY_SERVER, "");
            SharedPreferencesHelper.setUserDefault(KEY_DEBUG_TOAST, false);
            Toast.makeText(activity, "已恢复默认，重启应用后生效", Toast.LENGTH_SHORT).show();
        });
        dialog.addButton("保存", 1, v -> {
            dialog.dismiss();
            // Trimmed but otherwise unchecked; getCurrentDomain adds the trailing slash when the
            // value is read.
            String server = etServer.getText().toString().trim();
            SharedPreferencesHelper.setUserDefault(KEY_SERVER, server);
            SharedPreferencesHelper.setUserDefault(KEY_DEBUG_TOAST, cbToast.isChecked());
            Toast.makeText(activity, "已保存，重启应用后生效", Toast.LENGTH_SHORT).show();
        });
        dialog.show();
    }
}
