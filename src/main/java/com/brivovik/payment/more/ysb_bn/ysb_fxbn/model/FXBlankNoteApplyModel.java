/*
 * Application result: check marks approval, failReason explains a refusal, and map is what
 * signFXCredit takes.
 */
package com.brivovik.payment.more.ysb_bn.ysb_fxbn.model;

import com.eltetor.core.BaseModel;
import java.util.Map;

/**
 * 白条申请结果：check 为通过，map 为签约时回传的参数
 */
public class FXBlankNoteApplyModel extends BaseModel {
    public boolean check;
    public String failReason = "";
    public Map<String, Object> map;
}
