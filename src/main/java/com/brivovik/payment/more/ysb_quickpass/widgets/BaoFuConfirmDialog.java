/*
 * Shows a verification-code dialog with a close icon, a hint, a code input, a send button and a
 * confirm button, all inflated from one layout. Callers attach their own click listeners to the
 * close icon and the two buttons, and read the entered code with getCode when confirm is tapped.
 * After a code is sent, setCountDown disables the send button and counts down on its label once
 * per second through runnables posted on the button itself. When the count ends, it restores the
 * original label and enables the button again.
 */
package com.brivovik.payment.more.ysb_quickpass.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import eltetor.eltetor.R;

/**
 * 验证码弹窗
 */

public class BaoFuConfirmDialog extends Dialog {
    private View contentView;

    private ImageView iv_close;
    private TextView tv_hint;
    protected TextView tv_title;
    protected EditText edt_code;
    protected Button btn_send;
    protected Button btn_confirm;

    public BaoFuConfirmDialog(Context context) {
        // Supplies the universal_dialog style as the theme for the no-theme constructor.
        this(context, R.style.universal_dialog);
        init();
        set();
    }

    public BaoFuConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);

        init();
        set();
    }

    private void init() {
        contentView = LayoutInflater.from(getContext())
                .inflate(com.brivovik.payment.R.layout.dialog_baofu_confirm, null);

        iv_close = contentView.findViewById(com.brivovik.payment.R.id.baofu_confirm_iv_close);
        tv_hint = contentView.findViewById(com.brivovik.payment.R.id.baofu_confirm_tv_hint);
        tv_title = contentView.findViewById(com.brivovik.payment.R.id.baofu_confirm_tv_title);
        edt_code = contentView.findViewById(com.brivovik.payment.R.id.baofu_confirm_edt_code);
        btn_send = contentView.findViewById(com.brivovik.payment.R.id.baofu_confirm_btn_send);
        btn_confirm = contentView.findViewById(com.brivovik.payment.R.id.baofu_confirm_btn_confirm);
    }

    private void set() {
        setContentView(contentView);

        // The back key cannot dismiss the dialog, so closing depends on the listener given to
        // setOnCancelClickListener or on the caller dismissing it.
        setCancelable(false);
    }

    public void setHint(String hint) {
        tv_hint.setText(hint);
    }

    public void setConfirm(String confirm) {
        btn_confirm.setText(confirm);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        iv_close.setOnClickListener(listener);
    }

    public void setOnSendCodeClickListener(View.OnClickListener listener) {
        btn_send.setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        btn_confirm.setOnClickListener(listener);
    }

    public String getCode() {
        // Leading and trailing whitespace is removed, so an empty or blank field gives an empty
        // string.
        return edt_code.getText().toString().trim();
    }

    public void setCountDown(int seconds) {
        setVerifyBtnCountDown(btn_send, seconds);
    }

    private void setVerifyBtnCountDown(final TextView button, int startSecond) {
        // The base label is captured once, so each tick appends "(n)" to the same text and the
        // final tick can restore it.
        final String text = button.getText().toString();
        final AtomicInteger second = new AtomicInteger(startSecond);

        // 1秒递归
        button.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getAndAdd shows the current value, then lowers it by one. With 3 seconds, the
                // label reads (3) after one second and (2) after two. At three seconds (1) is set
                // and at once replaced by the base text because the counter has reached zero. A
                // start of zero or less ends after the first tick.
                button.setText(text + "(" + second.getAndAdd(-1) + ")");
                if (second.get() <= 0) {
                    // 重置
                    button.setText(text);
                    button.setEnabled(true);
                } else {
                    button.postDelayed(this, 1000);
                }
            }
        }, 1000);

        // 按钮禁用
        button.setEnabled(false);
    }
}
