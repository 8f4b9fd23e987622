/*
 * SMS send result; applyId and applyPayType fill the FXBankCardRepayInfoModel fields of the same
 * names.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;

/**
 * 还款卡签约短信发送结果
 */
public class FXSendMSGModel extends BaseModel {
    public String applyId = "";
    public String applyPayType = "";
}
