/*
 * Starts the Baidu OCR SDK's asynchronous access-token request and records the outcome in the
 * static hasGotToken flag. Callers can poll that flag or pass an OnOCRInitListener to be told of
 * success or the OCRError. The flag is set only inside the SDK callbacks, so it stays false until
 * the first callback arrives.
 */
package com.baidu.core;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class ORCInitUtils {
    public static final String AK = "YOUR_API_KEY";
    public static final String SK = "YOUR_SECRET_KEY";

    /**
     * False until a token callback succeeds, and set back to false by any later error.
     */
    public static boolean hasGotToken = false;

    public static void initOCR(Context context) {
        // Without a listener, hasGotToken is the only way to learn the outcome.
        initOCR(context, null);
    }

    public static void initOCR(Context context, final OnOCRInitListener listener) {
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // The token string is read but not kept; only the flag records success.
                accessToken.getAccessToken();
                hasGotToken = true;

                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(OCRError error) {
                hasGotToken = false;
                if (listener != null) {
                    listener.onError(error);
                }
            }
        }, context);

    }

    public static interface OnOCRInitListener {
        void onSuccess();
        void onError(OCRError error);
    }
}
