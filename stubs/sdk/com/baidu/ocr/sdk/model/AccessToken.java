// Stand-in for the Baidu AI OCR Android SDK's com.baidu.ocr.sdk.model.AccessToken (the SDK is not
// served by any registry); only the members the app calls.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
