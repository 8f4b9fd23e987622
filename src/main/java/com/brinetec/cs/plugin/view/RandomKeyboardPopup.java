/*
 * Shows a full-screen password keypad and returns the typed text to a RandomKeyboardCallback on
 * confirm. Its ten digit buttons get their labels from a fresh random permutation each time the
 * popup is built. showRandomKeyboard builds and shows the popup only when none is open. initViews
 * adjusts the bottom margin on some devices, labels the keys and wires listeners that read and
 * write the EditText directly. dismiss clears the static instance, which lets the next call build
 * a new popup.
 */
package com.brinetec.cs.plugin.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.brinetec.cs.plugin.util.DeviceUtil;
import com.brinetec.cs.plugin.util.PluginResources;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机PopupWindow键盘：EditText+随机数字
 */
public class RandomKeyboardPopup extends PopupWindow {

    private static RandomKeyboardPopup instance = null;

    private Context context;
    private View rootView;
    private LinearLayout digitLayout;
    private RandomKeyboardCallback callback;
    /**
     * Set when confirm rejects a short entry; the next digit press restores the normal background
     * and clears it.
     */
    private boolean errorShown;
    private int maxLength = 0;
    private int minLength = 0;
    /**
     * initViews uses this only to limit the device margin adjustment to portrait.
     */
    private int orientation;

    /**
     * @param context   当前Activity
     * @param parent    当前Activity的视图View
     * @param minlength 输入密码的最小长度
     * @param maxlength 输入密码的最大长度
     * @param callback  结果回调接口
     * @return 返回PopupWindow的唯一实例
     */
    public static RandomKeyboardPopup showRandomKeyboard(Context context, View parent,
    													 int minlength, int maxlength,
    													 int Orientation, RandomKeyboardCallback callback) {
        View contentView;
        // Configuration.ORIENTATION_PORTRAIT selects the portrait layout and any other value the
        // landscape one. The view is inflated even when an open popup is returned, and it is then
        // discarded.
        if (Orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentView = PluginResources.inflateView(context, "brinetec_plugin_keyboard");
        } else {
            contentView = PluginResources.inflateView(context, "brinetec_plugin_keyboard_land");
        }

        // Only a null instance is replaced. While any popup is open, the new context, limits and
        // callback are ignored, whichever activity asks.
        if (null == instance) {
            instance = new RandomKeyboardPopup(contentView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, false, context, minlength, maxlength, Orientation);
            instance.setBackgroundDrawable(new BitmapDrawable());
            instance.update();
            instance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            instance.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            instance.setCallback(callback);
        }
        return instance;
    }

    private RandomKeyboardPopup(View contentView, int width, int height,
                                boolean focusable, Context context, int minlength, int maxlength, int Orientation) {
        super(contentView, width, height, focusable);
        this.context = context;
        this.rootView = contentView;
        this.maxLength = maxlength;
        this.minLength = minlength;
        this.orientation = Orientation;
        initViews();
    }

    private void initViews() {
    	// For three specific Build.MODEL values in portrait, the keyboard layout is raised by the
    	// navigation bar height, set as its bottom margin. The three blocks differ only in the
    	// model string.
    	if (Build.MODEL.equalsIgnoreCase("HTC D826t") && orientation ==Configuration.ORIENTATION_PORTRAIT ) {
			int height = DeviceUtil.getNavigationBarHeight(context);
			RelativeLayout layout = findView("brinetec_keyboardLayout");
			LayoutParams params = (LayoutParams) layout.getLayoutParams();
			params.bottomMargin = height;
			Log.d("hx", "heght" + height);
			layout.setLayoutParams(params);
			
			
		}
    	
    	
    	if (Build.MODEL.equalsIgnoreCase("ALE-UL00") && orientation ==Configuration.ORIENTATION_PORTRAIT ) {
			int height = DeviceUtil.getNavigationBarHeight(context);
			RelativeLayout layout = findView("brinetec_keyboardLayout");
			LayoutParams params = (LayoutParams) layout.getLayoutParams();
			params.bottomMargin = height;
			Log.d("hx", "heght" + height);
			layout.setLayoutParams(params);
			
			
		}
    	
    	if (Build.MODEL.equalsIgnoreCase("PLK-AL10") && orientation ==Configuration.ORIENTATION_PORTRAIT ) {
			int height = DeviceUtil.getNavigationBarHeight(context);
			RelativeLayout layout = findView("brinetec_keyboardLayout");
			LayoutParams params = (LayoutParams) layout.getLayoutParams();
			params.bottomMargin = height;
			Log.d("hx", "heght" + height);
			layout.setLayoutParams(params);
			
			
		}
    	
        View digitBodyView = findView("brinetec_digitBodyLayout");
        digitBodyView.setVisibility(View.VISIBLE);

        final EditText passwordEdit = findView("brinetec_keyboard_password");
        passwordEdit.setTextColor(Color.BLACK);
        passwordEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				passwordEdit.setHint("");
			}
		});

        // Button i is labelled randomNumbers[i], so the digit a key enters comes from its label,
        // not its id. For example, if randomNumbers[0] is 7, brinetec_digit_0 types 7.
        int[] randomNumbers = shuffledDigits(10);
        for (int i = 0; i < 10; i++) {
            final Button btn = findView("brinetec_digit_" + i);
            btn.setText(String.valueOf(randomNumbers[i]));
            btn.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View v) {
                    if (errorShown) {
                        int bgId = PluginResources.getDrawableId(RandomKeyboardPopup.this.context, "brinetec_plugin_editbg");
                        passwordEdit.setBackgroundResource(bgId);
                        errorShown = false;
                    }

                    Button btn = (Button) v;
                    btn.setPressed(true);

                    String old = passwordEdit.getText().toString();
                    // An empty field always accepts one digit, so a single digit can still be
                    // entered when maxLength is 0. Otherwise input stops at maxLength characters.
                    if (!TextUtils.isEmpty(old) && old.length() >= maxLength) {
                        return;
                    }

                    String digit = btn.getText().toString();
                    passwordEdit.setText(old + digit);
                }
            });
        }

        LinearLayout digitCLEAR = findView("brinetec_digit_clear");//清空一位密码
        digitCLEAR.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                String old = passwordEdit.getText().toString();
                if (old != null) {
                    // This removes the last character; a one-character or empty field is set to
                    // empty.
                    if (old.length() > 1) {
                        old = old.substring(0, old.length() - 1);
                        passwordEdit.setText(old);
                    } else {
                        passwordEdit.setText(null);
                    }
                }
            }
        });

        Button btnCancel = findView("brinetec_keyborad_cancel");//叉号
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                // Cancel closes the popup without calling the callback.
                dismiss();
            }
        });

        Button btnConfirm = findView("brinetec_confirm_keyboard");//确定按钮
        btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                String input = passwordEdit.getText().toString();
                // A short entry keeps the popup open, turns the field red and shows a toast naming
                // minLength.
                if (input.length() < minLength) {
                    String msg = "密码位数不宜小于" + minLength + "位";
                    int bgId = PluginResources.getDrawableId(RandomKeyboardPopup.this.context, "brinetec_keyboard_red_bg");
                    if (bgId > 0 && passwordEdit != null) {
                        passwordEdit.setBackgroundResource(bgId);
                    }
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    errorShown = true;
                    return;
                }
                // dismiss() runs before the callback and clears the static instance, so a callback
                // that opens the keyboard again gets a new popup.
                dismiss();
                if (callback != null) {
                    callback.callBack(input);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    // Returns the digits 0..length-1 in random order (Fisher-Yates style draw)
    private int[] shuffledDigits(int length) {
        int[] result = new int[length];
        int[] nums = new int[length];
        for (int i = 0; i < length; i++) {
            nums[i] = i;
        }

        // SecureRandom makes the key order hard to predict from one opening to the next.
        Random rand = new SecureRandom();
        for (int i = 0; i < length; i++) {
            // n is drawn from the first length-i slots that still hold unused digits, and the last
            // unused digit then moves into slot n. For length 3: n=1 gives result[0]=1 and nums
            // [0,2,2]; n=0 gives result[1]=0 and nums [2,2,2]; then result[2]=2, so the result is
            // [1,0,2].
            int n = rand.nextInt(length - i);
            result[i] = nums[n];
            nums[n] = nums[length - 1 - i];
        }
        return result;
    }

    private <T extends View> T findView(String idName) {
        return PluginResources.findViewByName(rootView, context, idName);
    }

    public void setCallback(RandomKeyboardCallback callback) {
        this.callback = callback;
    }

    public interface RandomKeyboardCallback {
        /**
         * Receives the EditText content exactly as typed.
         */
        void callBack(String passwordMcrypt);
    }
}
