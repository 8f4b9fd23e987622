/*
 * Keeps at most one loading dialog on screen through a shared instance: each show builds a new
 * cancelable dialog and stores it as the current one, and dismissDialog clears both that dialog
 * and any pending timeout. Timeouts run through a Handler on the main looper, so the timeout check
 * and onTimeout happen on the main thread. A back-press cancel goes only to the listener's
 * onCancel and does not clear the stored dialog.
 */
package com.eltetor.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import eltetor.eltetor.R;

/**
 * 全局加载框：同一时间只显示一个，可取消，可设置超时。
 */
public class LoadingDialogManager {

    public interface OnCancelListener {
        void onCancel();

        void onTimeout();
    }

    private static LoadingDialogManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    private Runnable timeoutRunnable;

    public static synchronized LoadingDialogManager getInstance() {
        if (instance == null) {
            instance = new LoadingDialogManager();
        }
        return instance;
    }

    public void showLoadingDialog(Context context) {
        showLoadingDialog(context, 0, null);
    }

    public void showLoadingDialog(Context context, OnCancelListener listener) {
        showLoadingDialog(context, 0, listener);
    }

    /**
     * @param timeout 超时毫秒数，0 为不超时；超时后关闭加载框并回调 onTimeout
     */
    public void showLoadingDialog(Context context, long timeout, final OnCancelListener listener) {
        // Must run before the field is reassigned, since dismissDialog acts on the stored dialog
        // and timeout; otherwise the earlier dialog and its timeout would be left behind.
        dismissDialog();
        final Dialog current = new Dialog(context, R.style.universal_dialog);
        current.setContentView(R.layout.dialog_loading);
        current.setCancelable(true);
        current.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog = current;
        if (timeout > 0) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // After a cancel or a newer show, the dialog is no longer showing or no longer
                    // current, so a late timeout does nothing and onTimeout is not called.
                    if (dialog == current && current.isShowing()) {
                        dismissDialog();
                        if (listener != null) {
                            listener.onTimeout();
                        }
                    }
                }
            };
            handler.postDelayed(timeoutRunnable, timeout);
        }
        // A finishing activity gets no show call, but the dialog stays stored, so the next
        // dismissDialog still clears it; any other context always calls show.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            current.show();
        }
    }

    public void dismissDialog() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // 所在窗口已关闭
            }
            dialog = null;
        }
    }

    public Dialog getDialog() {
        return dialog;
    }
}
