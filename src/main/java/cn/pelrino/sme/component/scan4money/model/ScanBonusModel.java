/*
 * Carries the scan bonus totals, overall and for today, as strings.
 */
package cn.pelrino.sme.component.scan4money.model;

import com.eltetor.core.BaseModel;

/**
 * 获取扫码奖金的额度
 */
public class ScanBonusModel extends BaseModel {
    public String totalSubsidized;
    public String todaySubsidized;
}
