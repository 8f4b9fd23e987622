/*
 * Static wrappers for the authentication endpoints: sending a verification code, logging in,
 * logging out, refreshing a token, fetching user info and querying the store's online status. Each
 * builds a parameter map and posts it through sendPostWithTranslate to a HttpConfig URL on a fresh
 * AuthWebHelper. The class argument tells the base helper which model to build from the response
 * for the listener. No state is kept between calls, so nothing in this class enforces their order.
 */
package cn.pelrino.sme.auth.net;

import cn.pelrino.sme.auth.model.LoginResultModel;
import cn.pelrino.sme.auth.model.UserInfoModel;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.AppConfig;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.home.model.DrugStoreOnlineInfoStatusModel;

import com.eltetor.web.IModelResultListener;

import java.util.HashMap;
import java.util.Map;

public class AuthWebHelper extends BaseWebHelper {

    public static void getVerifyCode(String phone) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        params.put("type", "STORE_EASE_LOGIN");
        params.put("phoneNo", phone);
        // Passes no result class and no listener, so the caller never learns whether the code was
        // sent.
        new AuthWebHelper().sendPostWithTranslate(null, HttpConfig.URL_sendVerifyCode, params, null);
    }

    public static void login(String phone, String verifyCode, IModelResultListener<LoginResultModel> listener) {
        BaseReqParamNetMap param = new BaseReqParamNetMap();
        param.put("phone", phone);
        param.put("verifyCode", verifyCode);
        // deviceToken is always sent as an empty string, as it is in refreshToken.
        param.put("deviceToken", "");
        param.put("systemType", AppConfig.getSystemType());
        new AuthWebHelper().sendPostWithTranslate(LoginResultModel.class, HttpConfig.URL_login, param, listener);
    }


    public static void logout(IModelResultListener listener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        new AuthWebHelper().sendPostWithTranslate(null, HttpConfig.URL_logout, params, listener);
    }

    public static void refreshToken(String token, IModelResultListener<LoginResultModel> listener) {
        // Unlike login, this uses a plain HashMap with the token passed explicitly, as getUserInfo
        // does.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        params.put("deviceToken", "");
        params.put("systemType", AppConfig.getSystemType());
        new AuthWebHelper().sendPostWithTranslate(null, HttpConfig.URL_refreshToken, params, listener);
    }

    public static void getUserInfo(String token, IModelResultListener<UserInfoModel> listener) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", token);
        new AuthWebHelper().sendPostWithTranslate(UserInfoModel.class, HttpConfig.URL_getUserInfo, params, listener);
    }

    public static void drugStoreOnlineInfoStatus(IModelResultListener<DrugStoreOnlineInfoStatusModel> listener) {
        BaseReqParamNetMap param = new BaseReqParamNetMap();
        new AuthWebHelper().sendPostWithTranslate(DrugStoreOnlineInfoStatusModel.class, HttpConfig.URL_drugStoreOnlineInfoStatus, param, listener);
    }
}
