/*
 * FX repay card form: bankType matches FXPreSignModel.bankType, and applyId and applyPayType match
 * FXSendMSGModel; the model goes to signFosunCredit or changeFosunBankCard.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;

/**
 * 白条还款银行卡信息
 */
public class FXBankCardRepayInfoModel extends BaseModel {
    public String name = "";
    public String idno = "";
    public String cardNo = "";
    public String phone = "";
    public String bankName = "";
    public String verifyCode = "";
    public String bankType = "";
    public String applyId = "";
    public String applyPayType = "";
}
