// Stand-in for the Baidu AI OCR Android SDK's com.baidu.ocr.sdk.OnResultListener (the SDK is not
// served by any registry); only the members the app calls.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
