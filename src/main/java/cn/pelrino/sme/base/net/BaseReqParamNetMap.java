/*
 * Request parameter map pre-filled with "token": the login token when logged in, otherwise an
 * empty string.
 */
package cn.pelrino.sme.base.net;

import cn.pelrino.sme.auth.AuthManager;

import java.util.HashMap;

public class BaseReqParamNetMap extends HashMap<String, Object> {
    public BaseReqParamNetMap() {
        put("token", AuthManager.isLogin() ? AuthManager.getToken() : "");
    } // constructor

}
