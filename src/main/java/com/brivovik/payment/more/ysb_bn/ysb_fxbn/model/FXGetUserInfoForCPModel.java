/*
 * Real-name info returned by the user info calls of both the BQ and the FX helpers.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;

/**
 * 白条用户的实名信息
 */
public class FXGetUserInfoForCPModel extends BaseModel {
    public String idNo = "";
    public String name = "";
}
