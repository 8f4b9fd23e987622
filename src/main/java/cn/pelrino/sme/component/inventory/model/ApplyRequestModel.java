/*
 * Request fields for an application: contact, phone, institution name, device, QQ and an int type.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

public class ApplyRequestModel extends BaseModel {
    public String contactName ="";//联系人
    public String phone ="";//手机号
    public String storeName ="";//机构名称
    public String systemType = "";//操作设备
    public String qq ="";//qq
    public int type;
}
