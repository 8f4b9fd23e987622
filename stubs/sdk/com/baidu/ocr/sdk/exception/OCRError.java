// Stand-in for the Baidu AI OCR Android SDK's com.baidu.ocr.sdk.exception.OCRError (the SDK is not
// served by any registry); only the members the app calls.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    public OCRError(String message) {
        super(message);
    }
}
