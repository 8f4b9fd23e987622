/*
 * Business type codes used by payment flows, a protocol page URL, and the name under which each
 * business type is reported.
 */
package com.brivovik.payment.constants;

import com.eltetor.web.serverselector.DevModeManager;

import java.util.HashMap;
import java.util.Map;

public final class YsbPaymentConst {
    public static final int BUSINESSTYPE_COURSE = 0;
    public static final int BUSINESSTYPE_RECHARGE = 1;//钱包充值
    public static final int BUSINESSTYPE_WITHDRAW = 2;//钱包提现
    public static final int BUSINESSTYPE_DRUY_BUY = 3;//商品下单
    public static final int BUSINESSTYPE_DRUG_WHOLESALE = 4;//药品批发
    public static final int BUSINESSTYPE_LIMIT_SALE = 6;//特价活动
    public static final int BUSINESSTYPE_CROWDFUNDING = 7;//众筹
    public static final int BUSINESSTYPE_BLANKNOTE_REFUND = 8;//白条还款
    public static final int BUSINESSTYPE_MONTH_PAY = 9;//月付
    public static final int BUSINESSTYPE_CPA_EDU = 10;//课程支付
    public static final int BUSINESSTYPE_GROUPON = 13;//组团购

    /**
     * Built once when the class is initialized, from whatever domain DevModeManager reports at
     * that moment; a later domain switch does not change it.
     */
    public static final String BLANKNOTE_PROTOCOL_URL = DevModeManager.getCurrentDomain() + "ysb/web/app/credit/credit-agreement.html";

    /**
     * Business types without an entry, such as recharge, withdraw and goods purchase, map to
     * nothing, so get returns null for them; COURSE and CPA_EDU share the name "course". The map
     * is public and mutable.
     */
    public static Map<Integer, String> businessType2Name = new HashMap<>();
    static {
        businessType2Name.put(BUSINESSTYPE_COURSE, "course");
        businessType2Name.put(BUSINESSTYPE_CPA_EDU, "course");
        businessType2Name.put(BUSINESSTYPE_CROWDFUNDING, "crowdfunding");
        businessType2Name.put(BUSINESSTYPE_LIMIT_SALE, "limitsale");
        businessType2Name.put(BUSINESSTYPE_DRUG_WHOLESALE, "wholesale");
        businessType2Name.put(BUSINESSTYPE_BLANKNOTE_REFUND, "creditrepay");
        businessType2Name.put(BUSINESSTYPE_MONTH_PAY, "monthpay");
        businessType2Name.put(BUSINESSTYPE_GROUPON, "teambuy");
    }
}
