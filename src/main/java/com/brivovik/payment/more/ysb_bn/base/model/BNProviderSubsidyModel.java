/*
 * One provider's subsidy: a name, the amount and the total paid as doubles, and paidDate as an
 * int.
 */
package com.brivovik.payment.more.ysb_bn.base.model;

import com.eltetor.core.BaseModel;

/**
 * 白条每家服务商的贴息
 */
public class BNProviderSubsidyModel extends BaseModel {
    public String name = "";
    public double amount;
    public double paidTotal;
    public int paidDate;
}
