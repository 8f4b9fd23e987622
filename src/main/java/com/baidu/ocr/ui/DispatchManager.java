/*
 * Starts bank card recognition and returns the card number through a callback. OCR first
 * initializes the SDK with the application context. On success it stores the listener in the
 * static _listener and starts the empty RequestOCRActivity. That activity opens DetectedActivity
 * for result and hands the returned SN extra to _listener, then clears it. On failure the error is
 * toasted on the main thread and the listener gets null. Only one pending listener exists, so a
 * second OCR call before the first ends replaces it.
 */
package com.baidu.ocr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.R;
import com.baidu.core.FileUtil;
import com.baidu.core.ORCInitUtils;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.ui.activitys.ConfirmBankCardActivity;
import com.baidu.ocr.ui.activitys.DetectedActivity;
import com.baidu.ocr.ui.interfaces.OnOCRResultListener;
import com.eltetor.baseview.TITActivity;

public class DispatchManager {

    /**
     * Links OCR() to RequestOCRActivity, which has no other way to reach the caller. It is set
     * only after init succeeds and set to null after each delivery.
     */
    private static OnOCRResultListener _listener;

    /**
     * 识别银行卡
     */
    public static void enterBankCardActivity(Context context) {
        // context is cast to Activity below, so a plain Context here throws ClassCastException.
        // The request code 51 must match the check in RequestOCRActivity.onActivityResult.
        Intent intent = new Intent(context, DetectedActivity.class);
        // 设置临时存储
        intent.putExtra("outputFilePath",FileUtil.getSaveFile(context).getAbsolutePath());
        // These extras are read by the camera screen that DetectedActivity extends: where to store
        // the capture and which kind of content to detect.
        intent.putExtra("contentType", "bankCard");
        ((Activity) context).startActivityForResult(intent, 51);
    }

    /**
     * 初始化OCR
     * @param context
     * @param listener
     */
    public static void initOCR(Context context, ORCInitUtils.OnOCRInitListener listener) {
        ORCInitUtils.initOCR(context.getApplicationContext(), listener);
    }

    /**
     * 识别银行卡
     *
     * @param listener
     */
    public static void OCR(final Context context, final OnOCRResultListener listener) {

        initOCR(context, new ORCInitUtils.OnOCRInitListener() {
            @Override
            public void onSuccess() {
                // With a null listener no screen is launched, since nobody would receive the
                // number.
                if (listener == null) return;
                _listener = listener;
                Intent intent = new Intent(context, RequestOCRActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onError(final OCRError error) {
                // 确保执行在主线程中
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                        // Clears any listener left by an earlier call, so a stale caller is not
                        // answered later.
                        _listener = null;
                        if (listener != null)
                            listener.onOCRResult(null);
                    }
                });
            }
        });
    }


    /**
     * Invisible host with an empty layout that exists only to own the startActivityForResult call
     * and receive its result.
     */
    public static class RequestOCRActivity extends TITActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty);
            enterBankCardActivity(RequestOCRActivity.this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only RESULT_OK for request 51 carries a number. A cancel or any other code reports
            // null to the listener.
            if (requestCode==51 && resultCode == Activity.RESULT_OK) {
                // 返回的银行卡sn
                if (data != null && data.getExtras() != null) {
                    String sn = data.getExtras().getString(ConfirmBankCardActivity.SN);
                    if (_listener != null) {
                        _listener.onOCRResult(sn);
                        _listener = null;
                    }
                }
            } else {
                if (_listener != null) {
                    _listener.onOCRResult(null);
                }
                _listener = null;
            }
            // Finishes in every case so the empty host never stays on the back stack.
            finish();
        }
    }

}
