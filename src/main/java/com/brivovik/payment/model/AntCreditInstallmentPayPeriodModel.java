/*
 * One Huabei installment option: an int period, display notes for period and fee, and a chosen
 * flag.
 */
package com.brivovik.payment.model;

import com.eltetor.core.BaseModel;

/**
 * 花呗分期的一个期数选项，period 作为 hbFqNum 提交
 */
public class AntCreditInstallmentPayPeriodModel extends BaseModel {
    public int period;
    public String periodNote = "";
    public String feeNote = "";
    public boolean isChosen;
}
