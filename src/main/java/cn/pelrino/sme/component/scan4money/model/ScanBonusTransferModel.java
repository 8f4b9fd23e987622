package cn.pelrino.sme.component.scan4money.model;

import com.eltetor.core.BaseModel;

/**
 * 转账远程问诊
 */
public class ScanBonusTransferModel extends BaseModel {
}
