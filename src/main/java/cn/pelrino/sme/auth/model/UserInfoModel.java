/*
 * Holds the user-info response: the user and store identity, store and cashier status codes as
 * plain ints, and the granted privileges.
 */
package cn.pelrino.sme.auth.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class UserInfoModel extends BaseModel {
    public String uname;
    public int storeId;
    public String storeName;
    public int storeStatus;
    public int cashierStatus;
    public int applyId;
    //以下是功能权限
    public List<Privilege> privileges = new ArrayList<Privilege>();
}
