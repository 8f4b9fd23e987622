/*
 * Holds two feature flags and a cashier page address.
 */
package cn.pelrino.sme.component.cashier.model;

import com.eltetor.core.BaseModel;

public class SettingInfoModel extends BaseModel {

    public boolean im; //远程问诊
    public String cashierUrl; //收银台集成页面

    public boolean cashierQrcodeSend; //提醒扫码
}
