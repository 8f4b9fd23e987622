/*
 * A store user with their record key, contact data and granted privileges, both as a
 * comma-separated id string and as models.
 */
package cn.pelrino.sme.storemanager.userprivilege.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class UserModel extends BaseModel {
    /**
     * The key that removeStoreUser sends to delete this user from the store.
     */
    public int xid;//权限主键ID
    public String uname;//人员姓名
    public String phone;//手机号
    public int userId;//用户ID
    public String privStr;//权限字符串，结构如 4,5,6,9
    public List<PrivilegeModel> privileges;//权限列表
}
