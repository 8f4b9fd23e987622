/*
 * FX credit payment info whose nested Fcr is what IFXBlankNoteWebHelper takes to pay and to fetch
 * the loan proof.
 */
package com.brivovik.payment.conponent.blanknote_fx.model;

import com.eltetor.core.BaseModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;

/**
 * 白条(FX)支付信息：fcr 为授信结果，原样交回服务端完成支付
 */
public class FXBlankNoteGetPaymentInfoModel extends BaseGetPaymentInfoModel {
    public Fcr fcr;

    public static class Fcr extends BaseModel {
        public String sn = "";
    }
}
