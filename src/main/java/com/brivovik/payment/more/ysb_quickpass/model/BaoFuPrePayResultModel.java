/*
 * BaoFu pre-pay result; businessNo is empty, not null, until set.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.eltetor.core.BaseModel;

/**
 * 宝付预支付结果
 */
public class BaoFuPrePayResultModel extends BaseModel {
    public String businessNo = "";
}
