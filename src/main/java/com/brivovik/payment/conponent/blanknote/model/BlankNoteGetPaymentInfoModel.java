/*
 * Payment-info response for the blank-note flow. It holds order ids, display texts and a nested
 * YzResult with the loan terms. BlankNoteStrategy shows these in its confirm dialog and sends the
 * YzResult back when the user confirms or cancels.
 */
package com.brivovik.payment.conponent.blanknote.model;

import com.eltetor.core.BaseModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;

public class BlankNoteGetPaymentInfoModel extends BaseGetPaymentInfoModel {

    /**白条最大额度*/
    public double availAmount = 0;

    public String userId;
    public String orderId;
    public String orderSn;

    public String tips ="";

    public String wordShow = "";

    public String wordShowUp = "";
    public String wordShowDown = "";

    public String signContractUrl = "";

    /**
     * BlankNoteStrategy reads yzResult.loanId and signContractUrl without a null check, so any
     * response that reaches it must carry this object.
     */
    public YzResult yzResult;

    public int payId;
    public static class YzResult extends BaseModel{
        public int payId;
        public String loanId = "";
        public String reason = "";
        /**分期数量*/
        public String period ="";
        /**到期时间*/
        public String dueDate ="";
        public double dueInterest;
        public double lateRate;
        public double rate;
        /**到期本金*/
        public double dueCapital;
        public int ysbPaidDay;
        public String orderSn ="";
        public String orderId ="";

        public int oldPayId;
        public int userId;

        public String signContractUrl = "";
    }
}
