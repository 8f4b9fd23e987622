/*
 * Declares the network calls used by the credit-note flow: confirming a chosen loan option with a
 * signing result and an order id, checking whether the user has signed, and fetching the signing
 * result for a loan. Each call reports back through an IModelResultListener.
 */
package com.brivovik.payment.more.ysb_bn.ysb_yzbn.net;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.conponent.blanknote.model.BlankNoteGetPaymentInfoModel;
import com.brivovik.payment.more.ysb_bn.ysb_yzbn.model.CheckUserBindedCardModel;

public interface IBlankNotePaymentWebHelper {

    //易周白条支付确认
    void YanzhenLoanOptionConfirm(BlankNoteGetPaymentInfoModel.YzResult option,
                                  SignResult signResult,
                                  int orderId,
                                  IModelResultListener<BaseModel> listener);

    //白条查询用户是否签约
    void checkUserBindedCard(IModelResultListener<CheckUserBindedCardModel> listener);

    //获取易周用户的签约结果
    void yzPaymentContractStatus(String loanId, IModelResultListener<SignResult> listener);

}
