/*
 * Application form whose five strings match the name, ID, card, phone and code arguments of
 * applyFXBlankNote.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;

/**
 * 白条申请表单
 */
public class FXBlankNoteParamsModel extends BaseModel {
    public String name = "";
    public String idCardNo = "";
    public String creditCardNo = "";
    public String phoneNo = "";
    public String verifyCode = "";
}
