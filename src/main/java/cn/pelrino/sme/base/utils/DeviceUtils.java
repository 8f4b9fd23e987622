/*
 * Opens and closes the soft keyboard through the activity's InputMethodManager, doing nothing if
 * the service is missing.
 */
package cn.pelrino.sme.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {

    /**
     * Opens the soft keyboard for view, which should already hold the focus.
     */
    public static void showSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Only the view's window token is used, so any view attached to the window will do;
            // flag 0 closes the keyboard in every case.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
