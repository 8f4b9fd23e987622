/*
 * Sends a bank card image to the Baidu OCR SDK for recognition and relays the outcome through
 * ServiceListener. recBankCard builds the request from a file path and hands it to the SDK. The
 * SDK then calls back asynchronously with either a BankCardResult or an OCRError. For a working
 * result, ORCInitUtils should have obtained a token first.
 */
package com.baidu.core;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

public class RecognizeService {

    public static void recBankCard(String filePath, final ServiceListener listCB) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        // If there is no OCR instance, the method returns without calling either listener method,
        // so the caller gets no callback at all.
        if (OCR.getInstance() == null) {
            return;
        }
        OCR.getInstance().recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                String res = String.format("卡号：%s\n类型：%s\n发卡行：%s",
                        result.getBankCardNumber(),
                        result.getBankCardType().name(),
                        result.getBankName());

                BankCardModel detailBankInfoModel = new BankCardModel(
                        result.getBankCardNumber(),
                        result.getBankCardType().name(),
                        result.getBankName());
                // Only the card number is passed on; the type and bank name are not.
                listCB.onResult(detailBankInfoModel.bankCardNumber);
            }

            @Override
            public void onError(OCRError error) {
                listCB.onError(error.getMessage());
            }
        });
    }

    /**
     * Both methods carry plain strings: the recognized card number on success and the OCRError
     * message on failure.
     */
    public static interface ServiceListener {
        public void onResult(String result);
        public void onError(String error);
    }
}
