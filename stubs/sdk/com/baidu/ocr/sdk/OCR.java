// Stand-in for the Baidu AI OCR Android SDK's com.baidu.ocr.sdk.OCR (the SDK is not served by any
// registry); only the members the app calls. The real one authenticates and recognises on Baidu's
// servers; this one answers at once on the calling thread: initAccessToken always gives a token,
// and recognizeBankCard reads the first run of 13 to 19 digits in the image file's bytes (as
// Latin-1 text), else in its name, and reports an error when there is none.
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OCR {
    private static final OCR INSTANCE = new OCR();
    private static final Pattern CARD_NUMBER = Pattern.compile("\\d{13,19}");

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        listener.onResult(new AccessToken(UUID.randomUUID().toString()));
    }

    public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
        File file = params.getImageFile();
        if (file == null || !file.isFile()) {
            listener.onError(new OCRError("image file not found"));
            return;
        }
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            listener.onError(new OCRError(e.getMessage()));
            return;
        }
        Matcher matcher = CARD_NUMBER.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        if (!matcher.find()) {
            matcher = CARD_NUMBER.matcher(file.getName());
            if (!matcher.find()) {
                listener.onError(new OCRError("未识别到银行卡号"));
                return;
            }
        }
        listener.onResult(new BankCardResult(matcher.group()));
    }
}
