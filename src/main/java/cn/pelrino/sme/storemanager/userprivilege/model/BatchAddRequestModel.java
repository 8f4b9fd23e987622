/*
 * Request body for adding several users to a store at once, each paired with the same selected
 * privilege list.
 */
package cn.pelrino.sme.storemanager.userprivilege.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class BatchAddRequestModel extends BaseModel {
    public List<UserModel> users;// 用户数组
    public List<PrivilegeModel> privileges;// 权限数组,只有权限ID和是否选中字段
}
