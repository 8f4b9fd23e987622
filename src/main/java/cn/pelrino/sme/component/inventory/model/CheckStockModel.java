/*
 * Stock-check contact details, a picture URL, device, QQ and an int state; strings start empty.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

public class CheckStockModel extends BaseModel {
    public String contactName = "";
    public String phone = "";
    public String picUrl = "";
    public String storeName = "";
    public String systemType = "";
    public String qq = "";
    public int state;
}
