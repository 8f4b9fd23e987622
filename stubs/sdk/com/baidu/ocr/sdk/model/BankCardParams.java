// Stand-in for the Baidu AI OCR Android SDK's com.baidu.ocr.sdk.model.BankCardParams (the SDK is
// not served by any registry); only the members the app calls.
package com.baidu.ocr.sdk.model;

import java.io.File;

public class BankCardParams {
    private File imageFile;

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
