/*
 * BaoFu pre-bind result: a bankCardId and a uniqueCode string, empty until set.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

import com.eltetor.core.BaseModel;

/**
 * 宝付预绑卡结果
 */
public class BaoFuPreBindCardResultModel extends BaseModel {
    public int bankCardId;
    public String uniqueCode = "";
}
