/*
 * Holds the shop-entrance check reply: a url, and a status to compare with V_DIAN_NOT_OPENED (0)
 * or V_DIAN_OPENED (1).
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class EntranceJudgmentModel extends BaseModel {
    public String url;
    public int status;
    /**
     * 未注册V店
     */
    public static final int V_DIAN_NOT_OPENED = 0;
    /**
     * 已注册V店
     */
    public static final int V_DIAN_OPENED = 1;
}
