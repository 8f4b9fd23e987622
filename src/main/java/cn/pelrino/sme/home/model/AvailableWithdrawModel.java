/*
 * Response model for the withdrawable amount and the page banner text.
 */
package cn.pelrino.sme.home.model;

import com.eltetor.core.BaseModel;

public class AvailableWithdrawModel extends BaseModel {
    public double availableAmt;//可提现金额
    public String content;//页面顶部通栏文案
}
