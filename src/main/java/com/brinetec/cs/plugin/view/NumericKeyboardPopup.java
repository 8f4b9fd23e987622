/*
 * Shows a full-screen numeric entry popup whose key presses build inputText, mirror it into an
 * EditText and hand it to a KeyboardCallback when confirmed. showNumericKeyboard picks a layout,
 * builds and shows the popup, then attaches the callback. initViews wires every key to listeners
 * that share inputText, maxLength, requiredLength, spacedInput and errorShown. A length error
 * turns the field red until the next digit press restores the normal background.
 */
package com.brinetec.cs.plugin.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brinetec.cs.plugin.util.PluginResources;

/**
 * Full-screen popup keyboard with fixed digit keys, an optional decimal key and optional display
 * of digits in groups of four. Only one instance is open at a time, and dismiss() clears it; one
 * left from another (for example destroyed) activity is replaced.
 */
public class NumericKeyboardPopup extends PopupWindow {

    private static NumericKeyboardPopup instance = null;
    private KeyboardCallback callback;
    private Context context;
    private View rootView;
    private static int orientation;

    private EditText passwordField;
    /**
     * Set by showError and cleared by the next digit or decimal press, which restores the normal
     * field background; backspace leaves it set.
     */
    private boolean errorShown;
    /**
     * This is the source of truth for the entry, and the EditText only mirrors it; in spaced mode
     * it includes the separating spaces.
     */
    private String inputText = "";
    /**
     * This is the minimum digit count checked on confirm; a value of 0 or less turns the check
     * off.
     */
    private int requiredLength;
    /**
     * This is the maximum digit count; in spaced mode spaces are not counted.
     */
    private int maxLength;
    private String initialText;
    private boolean disableDecimal;
    private boolean spacedInput;
    private String hint;

    public static NumericKeyboardPopup showNumericKeyboard(Context context,
                                                           View parentView, String hint, int requiredLength, int maxLength,
                                                           String initialText, boolean disableDecimal, boolean spacedInput,
                                                           int orientation, KeyboardCallback callback) {
        NumericKeyboardPopup.orientation = orientation;
        View keyboardView;
        // A value of 1 selects the portrait layout and any other value the landscape one. The view
        // is inflated on every call, and it is discarded when the existing popup is returned.
        if (orientation == 1) {
            keyboardView = PluginResources.inflateView(context, "brinetec_plugin_hxkeyboard");
        } else {
            keyboardView = PluginResources.inflateView(context, "brinetec_plugin_hxkeyboard_land");
        }

        // If a popup is already open for this context it is returned unchanged. The new layout,
        // settings and callback are then ignored.
        if (null == instance || instance.context != context) {
            instance = new NumericKeyboardPopup(keyboardView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, false, context,
                    hint, requiredLength, maxLength, initialText,
                    disableDecimal, spacedInput);
            instance.setBackgroundDrawable(new BitmapDrawable());
            instance.update();
            instance.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            instance.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            instance.setCallback(callback);
        }
        return instance;
    }

    private NumericKeyboardPopup(View contentView, int width, int height,
                                 boolean focusable, Context context, String hint,
                                 int requiredLength, int maxLength, String initialText,
                                 boolean disableDecimal, boolean spacedInput) {
        super(contentView, width, height, focusable);
        this.context = context;
        this.rootView = contentView;
        this.requiredLength = requiredLength;
        this.maxLength = maxLength;
        this.initialText = initialText;
        this.disableDecimal = disableDecimal;
        this.spacedInput = spacedInput;
        this.hint = hint;
        initViews();
    }

    private void initViews() {
        passwordField = findView("brinetec_keyboard_password_hx");
        passwordField.setHint(hint);
        passwordField.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A supplied initial text seeds inputText as it is, without regrouping or trimming to
        // maxLength, and the cursor goes to its end.
        if (initialText != null) {
            passwordField.setText(initialText);
            passwordField.setSelection(initialText.length());
            inputText = initialText;
        }

        android.view.View.OnClickListener digitClickListener = new android.view.View.OnClickListener() {

            public void onClick(View v) {
                if (errorShown && passwordField != null) {
                    int bgId = PluginResources.getDrawableId(NumericKeyboardPopup.this.context, "brinetec_plugin_editbg");
                    passwordField.setBackgroundResource(bgId);
                    errorShown = false;
                }

                Button btn = (Button) v;
                btn.setPressed(true);
                String digit = btn.getText().toString();

                // The limit check runs before appending. In spaced mode spaces are stripped, so
                // with maxLength 8 the text "1234 5678" (9 characters) already blocks further
                // digits.
                if (spacedInput) {
                    int lengthWithoutSpaces = inputText.replace(" ", "").length();
                    if (lengthWithoutSpaces >= maxLength) {
                        return;
                    }
                } else if (inputText.length() >= maxLength) {
                    return;
                }

                // In spaced mode digits are shown in groups of four separated by a space
                if (spacedInput && inputText.length() != 0 && ((inputText.length() + 1) % 5 == 0)) {
                    inputText = inputText + " " + digit;
                } else {
                    inputText = inputText + digit;
                }
                passwordField.setText(inputText);
                passwordField.setSelection(inputText.length());
            }
        };

        for (int i = 0; i < 10; ++i) {
            ((Button) findView("brinetec_digit_" + i + "_hx"))
                    .setOnClickListener(digitClickListener);
        }

        // The decimal key shares the digit listener, so it appends its own label and counts toward
        // maxLength.
        Button btnDot = findView("brinetec_digit_x_hx");
        btnDot.setOnClickListener(digitClickListener);

        if (disableDecimal) {
            btnDot.setEnabled(false);
            btnDot.setBackgroundResource(PluginResources.getDrawableId(context, "brinetec_btnenable"));
        }

        LinearLayout btnBack = findView("keyboard_back");
        btnBack.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                if (inputText.length() > 0) {
                    // In spaced mode, a length that is a multiple of 5 drops two characters: "1234
                    // 5" (6) becomes "1234 ", and "1234 " (5) then becomes "123".
                    if (spacedInput && inputText.length() % 5 == 0) {
                        inputText = inputText.substring(0, inputText.length() - 2);
                    } else {
                        inputText = inputText.substring(0, inputText.length() - 1);
                    }
                    passwordField.setText(inputText);
                    passwordField.setSelection(inputText.length());
                }
            }
        });

        Button btnConfirm = findView("brinetec_digit_ok_hx");
        btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                // With spacing, only digits are counted. For example, requiredLength 6 rejects
                // "1234 5" (5 digits) with a toast and a red field, and the popup stays open.
                if (requiredLength > 0) {
                    if (spacedInput) {
                        int lengthWithoutSpaces = inputText.replace(" ", "").length();
                        if (lengthWithoutSpaces < requiredLength) {
                            showError("输入位数少于" + requiredLength + "位数");
                            return;
                        }
                    } else if (inputText.length() < requiredLength) {
                        showError("输入位数少于" + requiredLength + "位数");
                        return;
                    }
                }
                // The callback runs before dismiss(), so the static instance is still set while it
                // executes. A showNumericKeyboard call from inside it with the same context gets
                // this popup back.
                callback.callBack(inputText);
                dismiss();
            }
        });

        ImageButton btnClose = findView("keyboard_invisable");
        btnClose.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(View v) {
                // Closing with this button dismisses the popup without calling the callback.
                NumericKeyboardPopup.this.dismiss();
            }
        });
    }

    /**
     * Clearing the static field here lets the next showNumericKeyboard call build a new popup.
     */
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    private <T extends View> T findView(String idName) {
        return PluginResources.findViewByName(rootView, context, idName);
    }

    private void showError(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        int bgId = PluginResources.getDrawableId(context, "brinetec_keyboard_red_bg");
        // A non-positive drawable id leaves the background as it is, but the error flag is still
        // set.
        if (bgId > 0 && passwordField != null) {
            passwordField.setBackgroundResource(bgId);
        }
        errorShown = true;
    }

    public void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public interface KeyboardCallback {
        void callBack(String value);
    }
}
