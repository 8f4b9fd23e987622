/*
 * Response model for the user entry info request: store name and id, pharmacist id and user
 * status.
 */
package cn.pelrino.sme.component.onlineinquiry.model;

import com.eltetor.core.BaseModel;

public class UserEntryInfoModel extends BaseModel {
    public String storeName;
    public String pharmacistId;
    public int storeId;
    public int userStatus;
}
