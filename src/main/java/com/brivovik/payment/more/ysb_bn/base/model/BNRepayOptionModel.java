/*
 * Repayment plan: period in days, dueDate as text, two double interest amounts, and separate
 * selected and tick flags.
 */
package com.brivovik.payment.more.ysb_bn.base.model;

import com.eltetor.core.BaseModel;

/**
 * 白条还款方案：期限(天)、还款日、利息与返息
 */
public class BNRepayOptionModel extends BaseModel {
    public int period;
    public String dueDate = "";
    public double loanInterest;
    public double ysbInterest;
    public boolean isSelected;
    public boolean isTick;
}
