/*
 * Maps each payment channel to the numeric code string that identifies it, with a lookup from an
 * integer code back to the channel.
 */
package com.brivovik.payment.constants;

/**
 * 支付领域
 */
public enum PaymentType {
    PAY_TYPE_NONE("-1"),
    PAY_TYPE_ALIPAY("0"),
    PAY_TYPE_WECHAT("1"),
    PAY_TYPE_EASYLINK("6"),
    PAY_TYPE_YEEPAY("8"),
    PAY_TYPE_BALANCE("9"),
    PAY_TYPE_OTHER_ALIPAY("21"),
    PAY_TYPE_OTHER_TENPAY("22"),

    PAY_TYPE_SHARE_Sms("21"),  //短信分享
    PAY_TYPE_SHARE_Email("21"), //Email邮箱
    PAY_TYPE_SHARE_Wechat("21"), //微信好友
    PAY_TYPE_SHARE_QQ("21"), // QQ分享

    PAY_TYPE_BLANK_NOTE("27"),
    PAY_TYPE_CASHDELIVERY("29"),
    PAY_TYPE_JDPAY("13"),
    PAY_TYPE_LLPAY("2"),


    PAY_TYPE_QUICKPASS("32"),
    PAY_TYPE_YIJI("34"),
    PAY_TYPE_YSBBQP("35"),

    PAY_TYPE_YSBYEEBAO("36"),
    PAY_TYPE_BAOFU("37"),
    PAY_TYPE_FX_CREDIT("42"),
    PAY_TYPE_HUABEI("44"),//花呗
    PAY_TYPE_BAOFU_BANK_CARD("45"),
    PAY_TYPE_BALANCE_THIRD_PARTY("47"),//账户余额（第三方）
    PAY_TYPE_LIANLIAN_AUTH_PAY("48"),//连连授权支付
    PAY_TYPE_BQ_BN_PAY("49"),

    PAY_TYPE_UNION_ALIPAY("3"),;

    public String payType = "-1";


    PaymentType(String payType) {
        this.payType = payType;
    }

    /**
     * Scans in declaration order and returns the first match, so 21, shared by several constants,
     * always yields PAY_TYPE_OTHER_ALIPAY; -1 yields PAY_TYPE_NONE, and an unknown code returns
     * null.
     */
    public static PaymentType getPaymentType(int payType) {
        for (PaymentType type : PaymentType.values()) {
            if (Integer.parseInt(type.payType) == payType) {
                return type;
            }
        }
        return null;
    }
}
