/*
 * V4 extends the card config, so it keeps defaultBankCard and bankCardList.
 */
package com.brivovik.payment.model;

import java.util.ArrayList;
import java.util.List;

/**
 * V4 快捷支付配置：在银行卡之外带上订单信息、倒计时、花呗分期和展开/折叠的支付方式
 */
public class GetPaySwitchConfigModelV4 extends GetPaySwitchConfigModel {
    public int bankCardFastPayType;
    public int ylApiPayStatus;
    public String orderMessageV4100 = "";
    public String payChooseTips = "";
    /**
     * Remaining pay time is a long count of seconds.
     */
    public long orderRemainPayTimeSecond;
    public List<AntCreditInstallmentPayPeriodModel> antFlowerPeriodList = new ArrayList<>();
    /**
     * Unfolded and folded pay modes are separate lists, both starting empty.
     */
    public List<PayModeModel> unfoldingPaySwitchs = new ArrayList<>();
    public List<PayModeModel> foldingPaySwitchs = new ArrayList<>();
}
