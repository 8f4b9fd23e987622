/*
 * Response parsed by loadStoreInfoBeforeJoinChainStore, describing one store before it joins the
 * chain headquarters, with flags for the join check and the auth-page button.
 */
package cn.pelrino.sme.storemanager.joinstore.model;

import com.eltetor.core.BaseModel;

public class ChainStoreInfoModel extends BaseModel {

    public int joinStoreId;
    public String joinStoreTitle;
    public boolean checkChainStoreAlreadyJoin;      // 是否 验证该店是否已经加入总部 成功
    public String alreadyAuthStoreManagerName;
    public boolean alreadyAuth;                     // 是否 需要显示 跳转认证页面 按钮
}
