/*
 * Static entry points for the store user and privilege endpoints. Each call builds a fresh
 * parameter map, fills it from its arguments, and posts it through a new BaseWebHelper to its
 * HttpConfig URL. Calls that return data use sendPostWithTranslate with a model class, so the
 * listener gets typed models; the rest use sendPost with a plain IResultListener. Results come
 * back only through the listener, since no method returns a value.
 */
package cn.pelrino.sme.storemanager.userprivilege.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.storemanager.userprivilege.model.BatchAddRequestModel;
import cn.pelrino.sme.storemanager.userprivilege.model.BatchAddResultModel;
import cn.pelrino.sme.storemanager.userprivilege.model.CheckChainStoreEntranceModel;
import cn.pelrino.sme.storemanager.userprivilege.model.PrivilegeModel;
import cn.pelrino.sme.storemanager.userprivilege.model.UserModel;

import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;

public class UserPrivilegeWebHelper extends BaseWebHelper {

    /**
     * 获取门店下用户列表
     */
    public static void getUserList(IModelResultListener<UserModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Posts with no parameters of its own; the UserModel class token tells the helper which
        // type to build from the response.
        new BaseWebHelper().sendPostWithTranslate(UserModel.class, HttpConfig.URL_getUserList, map, listener);
    }

    /**
     * 获取权限列表
     */
    public static void getPrivilegeList(IModelResultListener<PrivilegeModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(PrivilegeModel.class, HttpConfig.URL_getPrivilegeList, map, listener);
    }

    /**
     * 批量添加门店用户
     */
    public static void batchAddUser(BatchAddRequestModel model, IModelResultListener<BatchAddResultModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Copies every field that the model's toMap yields into the request, so users and
        // privileges go as model data rather than as separate keys.
        map.putAll(model.toMap());
        new BaseWebHelper().sendPostWithTranslate(BatchAddResultModel.class, HttpConfig.URL_batchAddUser, map, listener);
    }

    /**
     * 根据手机号查询是否已经添加到门店用户
     */
    public static void checkStoreUser(String phone, IResultListener listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Sends only the phone number; whether the user is already in the store comes back through
        // the listener.
        map.put("phone", phone);
        new BaseWebHelper().sendPost(HttpConfig.URL_checkStoreUser, map, listener);
    }

    /**
     * 更新门店用户
     */
    public static void modifyStoreUser(UserModel model, IResultListener listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The whole model is sent, so xid, privStr and the other fields all reach the update call.
        map.putAll(model.toMap());
        new BaseWebHelper().sendPost(HttpConfig.URL_modifyStoreUser, map, listener);
    }

    /**
     * 从门店删除用户
     */
    public static void removeStoreUser(int xid, IResultListener listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Uses the UserModel.xid key, not userId, to pick which store user to remove.
        map.put("xid", xid);
        new BaseWebHelper().sendPost(HttpConfig.URL_removeStoreUser, map, listener);
    }

    /**
     * 判断本门店是否有权操作该权限
     */
    public static void checkChainStoreEntrance(IModelResultListener<CheckChainStoreEntranceModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(CheckChainStoreEntranceModel.class, HttpConfig.URL_checkChainStoreEntrance, map, listener);
    }
}
