/*
 * Shows short toasts through the application instance, so any code can call it without a view or
 * an activity.
 */
package cn.pelrino.sme.base.utils;

import android.text.TextUtils;
import android.widget.Toast;

import cn.pelrino.sme.SMEApplication;

/**
 * Short toasts on the application context. Null or empty text shows nothing.
 */
public class ToastUtils {

    public static void showShort(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used so that the toast holds no activity.
        Toast.makeText(SMEApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
