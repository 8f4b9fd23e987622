// Stand-in for the Baidu AI OCR Android SDK's com.baidu.ocr.sdk.model.BankCardResult (the SDK is
// not served by any registry); only the members the app calls.
package com.baidu.ocr.sdk.model;

public class BankCardResult {
    public enum BankCardType {
        Unknown
    }

    private final String bankCardNumber;

    public BankCardResult(String bankCardNumber) {
        this.bankCardNumber = bankCardNumber;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public BankCardType getBankCardType() {
        return BankCardType.Unknown;
    }

    public String getBankName() {
        return "";
    }
}
