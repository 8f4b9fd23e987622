/*
 * Opens the scan-check screen for a web page. The method builds an explicit intent for that
 * activity. It attaches the web parameter as an extra only when the parameter object exists and
 * its text is non-empty.
 */
package cn.pelrino.sme.component.first_manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.pelrino.sme.component.first_manager.activity.FirstManagerScanCheckActivity;

public class FirstManagerScanCheckManager {

    /**
     * WebView扫码，进入扫码界面
     */
    public static void enterFirstManagerScanCheckActivity(Context context, FirstManagerScanEnterParam param) {
        Intent intent = new Intent(context, FirstManagerScanCheckActivity.class);
        if (param != null && !TextUtils.isEmpty(param.webParam)) {
            intent.putExtra(FirstManagerScanCheckActivity.KEY_WEB_PARAM, param.webParam);
        }
        context.startActivity(intent);
    }

    /**
     * Holds the optional web parameter. A null holder or an empty field both make the activity
     * look the code up itself instead of returning it to the page.
     */
    public static class FirstManagerScanEnterParam {
        public String webParam;
    }
}
