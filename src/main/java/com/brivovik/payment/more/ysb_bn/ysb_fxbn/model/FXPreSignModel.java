/*
 * Pre-sign result; its bankType is passed on to fosumSendMessageUsingPOST.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;

/**
 * 还款卡预签约结果
 */
public class FXPreSignModel extends BaseModel {
    public boolean preSignResult;
    public String bankType = "";
}
