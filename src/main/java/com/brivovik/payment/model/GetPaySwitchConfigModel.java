/*
 * Quick pay config: defaultBankCard may be null, while bankCardList starts empty and is not null
 * until replaced.
 */
package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷支付配置：默认银行卡及已绑定的银行卡列表
 */
public class GetPaySwitchConfigModel extends BaseModel {
    public BankModel defaultBankCard;
    public List<BankModel> bankCardList = new ArrayList<>();

    /**
     * One bound card: cardId identifies it, bankCardType is an int code, and hasBindBaoFoo and
     * isSelectedAsDefault are flags that are false by default.
     */
    public static class BankModel extends BaseModel {
        public int cardId;
        public int bankCardType;
        public String bankLogo = "";
        public String bankName = "";
        public String bankCardNo = "";
        public String backCardWord = "";
        public String bankCardName = "";
        public String bankCardTailNo = "";
        public String quotaSpecification = "";
        public String phone = "";
        public boolean hasBindBaoFoo;
        public boolean isSelectedAsDefault;
    }
}
