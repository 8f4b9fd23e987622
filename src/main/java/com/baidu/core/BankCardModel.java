/*
 * Holds one bank card recognition result: the card number, card type and bank name. All three are
 * set in the constructor and are public for direct reads.
 */
package com.baidu.core;

/**
 * 银行卡识别结果
 */
public class BankCardModel {
    public String bankCardNumber;
    public String bankCardType;
    public String bankName;

    public BankCardModel(String bankCardNumber, String bankCardType, String bankName) {
        this.bankCardNumber = bankCardNumber;
        this.bankCardType = bankCardType;
        this.bankName = bankName;
    }
}
