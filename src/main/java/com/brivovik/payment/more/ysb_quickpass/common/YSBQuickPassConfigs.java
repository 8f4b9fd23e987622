/*
 * Holds the endpoint addresses, a user token and an optional loading-dialog manager for the
 * quick-pay bank card screens, as one object that is filled through the nested Builder and then
 * only read. Callers set values on a Builder with chained setters, call config() to copy them into
 * a new instance, and read them back through the getters. The card-entry fragment reaches it
 * through YSBQuickPassManager.getConfig() to get the loading dialog. Any value never given to the
 * Builder stays null in the built object.
 */
package com.brivovik.payment.more.ysb_quickpass.common;

import com.eltetor.common.LoadingDialogManager;

/***
 * 式样表 各种设置保存
 */
public class YSBQuickPassConfigs {
    /**
     * These fields have no setters on the outer class and are assigned only inside
     * Builder.config(), so this class's own methods never change a built instance.
     */
    private String URL_BUY_getPaymentState ;
    private String URL_bankCardQuickPayAgreementLink ;
    private String URL_supportedBankList;
    private String URL_bindCard_detail;
    private String URL_bankList_bound;
    private String URL_verifyCode;
    private String URL_fastpay;
    private String URL_addBankcard;
    private String URL_deleteBankcard;
    private String URL_queryBankCard;
    private String URL_bankTransferLimitInfoList;
    private String URL_setDefaultPaymentBankCard;
    private String URL_BUY_getPaySwitchConfig_noDomain;
    private String URL_BUY_getPaymentInfo;
    private String URL_BUY_getPaymentId_noDomain;
    /**
     * Stored and returned exactly as handed to Builder.setUsertoken, with no checks; null if the
     * builder never received one.
     */
    private String usertoken;
    /**
     * Null when the builder was not given one; AddCardStepOneFragment checks for null before every
     * show and dismiss, and other code that reads it should do the same.
     */
    private LoadingDialogManager loadingDialogManager;

    public String getURL_bankCardQuickPayAgreementLink() {
        return URL_bankCardQuickPayAgreementLink;
    }

    /**
     * Private so that the only way to obtain an instance is Builder.config(), which is the sole
     * writer of the fields.
     */
    private YSBQuickPassConfigs(){}


    public String getURL_BUY_getPaymentState() {
        return URL_BUY_getPaymentState;
    }

    public String getURL_BUY_getPaymentInfo() {
        return URL_BUY_getPaymentInfo;
    }

    public String getURL_BUY_getPaymentId_noDomain() {
        return URL_BUY_getPaymentId_noDomain;
    }


    public String getURL_BUY_getPaySwitchConfig_noDomain() {
        return URL_BUY_getPaySwitchConfig_noDomain;
    }
    public String getURL_fastpay() {
        return URL_fastpay;
    }

    public String getURL_bindCard_detail() {
        return URL_bindCard_detail;
    }

    public String getUsertoken() {
        return usertoken;
    }



    public String getURL_verifyCode() {
        return URL_verifyCode;
    }

    public String getURL_setDefaultPaymentBankCard() {
        return URL_setDefaultPaymentBankCard;
    }

    public LoadingDialogManager getLoadingDialogManager() {
        return loadingDialogManager;
    }

    public String getURL_supportedBankList() {
        return URL_supportedBankList;
    }

    public String getURL_bankList_bound() {
        return URL_bankList_bound;
    }

    public String getURL_addBankcard() {
        return URL_addBankcard;
    }

    public String getURL_deleteBankcard() {
        return URL_deleteBankcard;
    }

    public String getURL_queryBankCard() {
        return URL_queryBankCard;
    }

    public String getURL_bankTransferLimitInfoList() {
        return URL_bankTransferLimitInfoList;
    }

    /**
     * Mirrors every field of the outer class; each setter stores one value and returns this so
     * calls can be chained, for example new Builder().setUsertoken(t).setURL_fastpay(u).config().
     * Setters may be called in any order and more than once, and the last value set is the one
     * copied.
     */
    public static class Builder{
        private String URL_BUY_getPaymentState ;
        private String URL_bankCardQuickPayAgreementLink ;
        private String URL_queryBankCard;
        private String URL_supportedBankList;
        private String URL_bindCard_detail;
        private String URL_bankList_bound;
        private String URL_verifyCode;
        private String URL_fastpay;
        private String URL_addBankcard;
        private String URL_deleteBankcard;
        private String URL_BUY_getPaySwitchConfig_noDomain;
        private String URL_BUY_getPaymentId_noDomain;
        private String URL_BUY_getPaymentInfo;
        private String URL_bankTransferLimitInfoList;
        private String URL_setDefaultPaymentBankCard;
        private String usertoken;
        private LoadingDialogManager loadingDialogManager;

        /**
         * Starts with every value null, so a builder used with no setters yields a configuration
         * whose getters all return null.
         */
        public Builder() {
        }

        public Builder setURL_bankCardQuickPayAgreementLink(String URL_bankCardQuickPayAgreementLink){
            this.URL_bankCardQuickPayAgreementLink = URL_bankCardQuickPayAgreementLink;
            return this;
        }

        public Builder setURL_BUY_getPaymentState(String URL_getPaymentState) {
            this.URL_BUY_getPaymentState = URL_getPaymentState;
            return this;
        }
        public Builder setURL_BUY_getPaymentInfo(String getPaymentInfo) {
            this.URL_BUY_getPaymentInfo = getPaymentInfo;
            return this;
        }

        public Builder setURL_BUY_getPaymentId_noDomain(String URL_BUY_getPaymentId_noDomain) {
            this.URL_BUY_getPaymentId_noDomain = URL_BUY_getPaymentId_noDomain;
            return this;
        }
        public Builder setURL_bankTransferLimitInfoList(String URL_bankTransferLimitInfoList) {
            this.URL_bankTransferLimitInfoList = URL_bankTransferLimitInfoList;
            return this;
        }


        public Builder setURL_BUY_getPaySwitchConfig_noDomain(String URL_BUY_getPaySwitchConfig_noDomain) {
            this.URL_BUY_getPaySwitchConfig_noDomain = URL_BUY_getPaySwitchConfig_noDomain;
            return this;
        }


        public Builder setURL_queryBankCard(String URL_queryBankCard) {
            this.URL_queryBankCard = URL_queryBankCard;
            return this;
        }

        public Builder setURL_fastpay(String URL_fastpay) {
            this.URL_fastpay = URL_fastpay;
            return this;
        }

        public Builder setURL_bindCard_detail(String URL_bindCard_detail) {
            this.URL_bindCard_detail = URL_bindCard_detail;
            return this;
        }

        public Builder setUsertoken(String usertoken) {
            this.usertoken = usertoken;
            return this;
        }

        public Builder setURL_setDefaultPaymentBankCard(String URL_setDefaultPaymentBankCard) {
            this.URL_setDefaultPaymentBankCard = URL_setDefaultPaymentBankCard;
            return this;
        }

        public Builder setURL_verifyCode(String URL_verifyCode) {
            this.URL_verifyCode = URL_verifyCode;
            return this;
        }

        public Builder setURL_bankList_bound(String URL_bankList_bound) {
            this.URL_bankList_bound = URL_bankList_bound;
            return this;
        }


        /**
         * Writes the same field as setURL_verifyCode; if both are called, whichever runs later
         * decides the value that config() copies.
         */
        public Builder setVerifyCodeURL(String URL_verifyCode) {
            this.URL_verifyCode = URL_verifyCode;
            return this;
        }


        /**
         * The parameter name differs from the field, but the value lands in URL_supportedBankList,
         * which getURL_supportedBankList returns.
         */
        public Builder setURL_supportedBankList(String URL_bankList) {
            this.URL_supportedBankList = URL_bankList;
            return this;
        }

        public Builder setURL_addBankcard(String URL_addBankcard) {
            this.URL_addBankcard = URL_addBankcard;
            return this;
        }

        public Builder setURL_deleteBankcard(String URL_deleteBankcard) {
            this.URL_deleteBankcard = URL_deleteBankcard;
            return this;
        }

        public Builder setLoadingDialogManager(LoadingDialogManager loadingDialogManager) {
            this.loadingDialogManager = loadingDialogManager;
            return this;
        }

        /**
         * Creates a fresh instance on each call and copies the builder's current values into it,
         * so the builder can be changed and config() called again without altering earlier
         * results. The copy is a plain field assignment, so the LoadingDialogManager object is
         * shared between the builder and every configuration it produced.
         */
        public YSBQuickPassConfigs config(){
            YSBQuickPassConfigs configs = new YSBQuickPassConfigs();
            // All seventeen builder values are copied here; a field added to both classes must
            // also get a line in this list, or it stays null in the built object.
            configs.usertoken=usertoken;
            configs.URL_verifyCode=URL_verifyCode;
            configs.URL_addBankcard=URL_addBankcard;
            configs.URL_deleteBankcard=URL_deleteBankcard;
            configs.URL_supportedBankList =URL_supportedBankList;
            configs.URL_bankList_bound=  URL_bankList_bound;
            configs.URL_setDefaultPaymentBankCard=  URL_setDefaultPaymentBankCard;
            configs.URL_bindCard_detail = URL_bindCard_detail;
            configs.URL_fastpay = URL_fastpay;
            configs.URL_queryBankCard = URL_queryBankCard;
            configs.URL_bankTransferLimitInfoList = URL_bankTransferLimitInfoList;
            configs.URL_BUY_getPaySwitchConfig_noDomain = URL_BUY_getPaySwitchConfig_noDomain;
            configs.URL_BUY_getPaymentId_noDomain =URL_BUY_getPaymentId_noDomain;
            configs.URL_BUY_getPaymentInfo = URL_BUY_getPaymentInfo;
            configs.URL_BUY_getPaymentState = URL_BUY_getPaymentState;
            configs.URL_bankCardQuickPayAgreementLink = URL_bankCardQuickPayAgreementLink;
            configs.loadingDialogManager = loadingDialogManager;
            return configs;
        }

    }

}
