/*
 * Fetches server configuration values and dictionary entries over GET, building each URL by hand
 * from a base URL, repeated keys or clsCode parameters and, in most methods, the login token. The
 * getSystemConfig overloads read the raw response themselves and report through
 * OnGetSystemConfigListener. One key gives its value plus a one-entry map, and several keys give a
 * map of the keys found. An error, a non-success code or malformed data gives (false, null, null).
 * The array overload feeds the list overload, while the remaining methods pass a result class and
 * the caller's IModelResultListener to BaseWebHelper, which does the parsing and callbacks.
 */
package cn.pelrino.sme.getsystemconfig;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.base.net.NetCodeConstants;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.model.NetResultModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSysConfHelper {

    /**
     * Callback for the getSystemConfig overloads: on success confMap maps each found key to its
     * value as text and conf holds a single value or null; on failure both are null.
     */
    public interface OnGetSystemConfigListener {
        void onGetConfig(boolean isSuccess, String conf, Map<String, String> confMap);
    }

    public static final String KEY = "KEY";

    /**获取配置和hint*/
    public static void getSystemConfig(final String key, final OnGetSystemConfigListener onGetSystemConfigListener) {
        // A null key or listener returns at once and the listener is never called, so callers get
        // no failure callback for these inputs.
        if (key == null || onGetSystemConfigListener == null) {
            return;
        }
        // The key and the token are concatenated into the query as given, and the token is read at
        // call time, so the request uses whatever login is current.
        String url = HttpConfig.URL_getSysconf + "?keys=" + key + "&token=" + AuthManager.getToken();
        // No result class is passed, so the response is handled from the raw NetResultModel in
        // onGetResultModel rather than through a parsed model.
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(null, url, null, new IModelResultListener<BaseModel>() {

            @Override
            public void onError(String errorMsg) {
                onGetSystemConfigListener.onGetConfig(false, null, null);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // Every code is handled here (false is returned, so onFail never runs). Codes other
                // than 40001 and onError report failure to the listener.
                if (NetCodeConstants.SUCCESS.equals(resultModel.code)) {
                    //成功
                    if (resultModel.data != null) {
                        // Data that is not a Map reports failure.
                        if (resultModel.data instanceof Map) {
                            Map map = (Map) resultModel.data;
                            // containsKey is used rather than a null check, so a key present with
                            // a null value still counts as found.
                            if (map.containsKey(key)) {
                                // String.valueOf turns any value into text: the number 5 becomes
                                // "5", and a null value becomes the four-letter string "null".
                                String configValue = String.valueOf(map.get(key));
                                // The one-entry map lets callers read the result the same way as
                                // with the multi-key overload.
                                Map<String, String> JValue = new HashMap<>();
                                JValue.put(key, configValue);
                                onGetSystemConfigListener.onGetConfig(true, configValue, JValue);
                            } else {
                                onGetSystemConfigListener.onGetConfig(false, null, null);
                            }
                        } else {
                            onGetSystemConfigListener.onGetConfig(false, null, null);
                        }

                    } else {
                        onGetSystemConfigListener.onGetConfig(false, null, null);
                    }
                } else {
                    onGetSystemConfigListener.onGetConfig(false, null, null);
                }

                return false;
            }

            // Left empty, because this request reports only through onError and onGetResultModel.
            @Override
            public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {
            }
        });

    }

    /**
     * Array form of the multi-key lookup: an empty array returns with no callback, and any other
     * array goes through the list overload.
     */
    public static void getSystemConfig(String[] keys, OnGetSystemConfigListener onGetSystemConfigListener) {
        if (keys == null || keys.length == 0 || onGetSystemConfigListener == null) {
            return;
        }
        getSystemConfig(Arrays.asList(keys), onGetSystemConfigListener);
    }

    /**
     * Requests all keys in one call and reports the subset the server returned.
     */
    public static void getSystemConfig(final List<String> keys, final OnGetSystemConfigListener onGetSystemConfigListener) {

        if (keys == null || keys.size() == 0 || onGetSystemConfigListener == null) {
            return;
        }
        // Builds repeated keys parameters, with ? only before the first: [A, B, C] gives
        // ?keys=A&keys=B&keys=C.
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i == 0) {
                params.append("?keys=");
            } else {
                params.append("&keys=");
            }
            params.append(keys.get(i));
        }

        // Uses the plural URL_getSysconfs endpoint, unlike the single-key overload, and appends
        // the token after the keys.
        String url = HttpConfig.URL_getSysconfs + params.toString() + "&token=" + AuthManager.getToken();
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(null, url, null, new IModelResultListener<BaseModel>() {

            @Override
            public void onError(String errorMsg) {
                onGetSystemConfigListener.onGetConfig(false, null, null);
            }

            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                if (NetCodeConstants.SUCCESS.equals(resultModel.code)) {
                    //成功
                    if (resultModel.data != null) {
                        if (resultModel.data instanceof Map) {
                            Map map = (Map) resultModel.data;
                            Map<String, String> JValue = new HashMap<>();
                            // Only requested keys are copied, so extra entries in the response are
                            // dropped, and a key listed twice ends up once in the map.
                            for (String key : keys) {
                                // Missing keys are skipped rather than failing the whole call, so
                                // success can come with fewer entries than were asked for, even
                                // with an empty map.
                                if (map.containsKey(key)) {
                                    String value = String.valueOf(map.get(key));
                                    JValue.put(key, value);
                                }
                            }

                            // With exactly one entry found, conf is looked up by the first
                            // requested key: keys [A] with A present gives A's value, but keys [A,
                            // B] with only B present gives conf null and the map {B=...}.
                            if (JValue.size() == 1) {
                                //一个的时候同时提供map,value
                                onGetSystemConfigListener.onGetConfig(true, JValue.get(keys.get(0)), JValue);
                            } else {
                                //多个的时候直接给map
                                onGetSystemConfigListener.onGetConfig(true, null, JValue);
                            }
                        } else {
                            onGetSystemConfigListener.onGetConfig(false, null, null);
                        }

                    } else {
                        onGetSystemConfigListener.onGetConfig(false, null, null);
                    }
                } else {
                    onGetSystemConfigListener.onGetConfig(false, null, null);
                }

                return false;
            }

            @Override
            public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {

            }

            @Override
            public void onFail(String code, String message, String hint) {
            }
        });

    }

    /**
     * Single-key fetch parsed into cls by BaseWebHelper; a null key is concatenated as the text
     * "null", and params stays an empty map because everything is in the URL.
     */
    public static <T extends BaseModel> void getSysConf(String key, Class<T> cls, IModelResultListener<T> listener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();

        String url = HttpConfig.URL_getSysconf + "?keys=" + key + "&token=" + AuthManager.getToken();
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(cls, url, params, listener);
    }

    /**
     * Same URL scheme as the list overload of getSystemConfig, with keys taken in order from the
     * built GetSysConfParams and the result parsed into cls.
     */
    public static <T extends BaseSysConfigModel> void getSysConfs(GetSysConfParams sysConfParams, Class<T> cls, IModelResultListener<T> listener) {
        StringBuilder params = new StringBuilder();

        // getParams never returns null, so with no keys the prefix stays empty and the URL becomes
        // URL_getSysconfs followed directly by &token=.
        for (int i = 0; i < sysConfParams.getParams().size(); i++) {
            if (i == 0) {
                params.append("?keys=");
            } else {
                params.append("&keys=");
            }
            String key = sysConfParams.getParams().get(i);
            params.append(key);
        }

        BaseReqParamNetMap paramNetMap = new BaseReqParamNetMap();

        String url = HttpConfig.URL_getSysconfs + params.toString() + "&token=" + AuthManager.getToken();
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(cls, url, paramNetMap, listener);
    }

    /**
     * Multi-key fetch that passes BaseSysConfigModel.class as the result type, so callers read
     * single values with its get(key, clazz); null or empty keys or a null listener return with no
     * callback.
     */
    public static <T extends BaseSysConfigModel> void getSysConfV2(String[] keys, IModelResultListener<BaseSysConfigModel> listener) {
        if (keys == null || keys.length == 0 || listener == null) {
            return;
        }
        StringBuilder sysconfKeys = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i == 0) {
                sysconfKeys.append("?keys=");
            } else {
                sysconfKeys.append("&keys=");
            }
            String key = keys[i];
            sysconfKeys.append(key);
        }
        // Unlike the other sysconf methods, no token is appended here.
        String url = HttpConfig.URL_getSysconfs + sysconfKeys.toString();

        BaseReqParamNetMap paramNetMap = new BaseReqParamNetMap();
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(BaseSysConfigModel.class, url, paramNetMap, listener);
    }

    public static <T extends BaseModel> void getDict(String clsCode, Class<T> cls, IModelResultListener<T> listener) {
        // The url holds only the clsCode query string, with no base URL or token, and clsCode is
        // appended as given, so null becomes the text "null".
        String url = "?clsCode=" + clsCode;
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(cls, url, new BaseReqParamNetMap(), listener);
    }

    //获取销售系统字典信息
    public static <T extends BaseModel> void getSysDict(String clsCode, Class<T> cls, IModelResultListener<T> listener) {
        // The token comes first and clsCode second; a null clsCode becomes the text "null".
        String url = "?token=" + AuthManager.getToken() + "&clsCode=" + clsCode;

        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(cls, url, new BaseReqParamNetMap(), listener);
    }

    //获取销售系统多个字典信息
    public static <T extends BaseModel> void getSysDicts(List<String> list, Class<T> cls, IModelResultListener<T> listener) {
        // A null list throws NullPointerException at list.size() before any request is sent.
        StringBuilder clsCodes = new StringBuilder();
        // The clsCode parameter repeats, so [A, B] gives clsCode=A&clsCode=B and an empty list
        // gives clsCode=.
        for (int i = 0; i < list.size(); i++) {
            // Each code but the last is followed by the separator, so no trailing &clsCode= is
            // left.
            if (i != list.size() - 1) {
                clsCodes.append(list.get(i));
                clsCodes.append("&clsCode=");
            } else {
                clsCodes.append(list.get(i));
            }
        }

        String url = "?token=" + AuthManager.getToken() + "&clsCode=" + clsCodes.toString();
        new BaseWebHelper().setMethod("GET").sendPostWithTranslate(cls, url, new BaseReqParamNetMap(), listener);
    }

    /**系统配置 SE_INTRODUCTION ：((String)Hint)*/
    public static final String KEY_SE_INTRODUCTION = "SE_INTRODUCTION";
    /**客服服务： ((IMSettings)Hint)*/
    public static final String KEY_SE_ONLINE_CUSTOM_SERVICE = "SE_ONLINE_CUSTOM_SERVICE";
    /**在线问卷地址*/
    public static final String SE_APP_HELP_WEBURL = "SE_APP_HELP_WEBURL";
    /**协议URL*/
    public static final String SE_APP_PROTOCOL_URL = "SE_APP_PROTOCOL_URL";
    /**
     * These constants are key names to pass to the methods above; in the getSystemConfig maps each
     * value comes back under the same string.
     */
    public static final String SE_APP_PRIVACY_POLICY_URL = "SE_APP_PRIVACY_POLICY_URL";
    /**获取医院入驻邀请链接*/
    public static final String SEAPP_HOSPITAL_ENTRY_URL = "SEAPP_HOSPITAL_ENTRY_URL";
    public final static String SE_OCRIMPORT_PAY_URL = "SE_OCRIMPORT_PAY_URL";
    /**处方单图片最大边*/
    public final static String SE_APP_OCRIMPORT_PIC_SIDE_MAX = "SE_APP_OCRIMPORT_PIC_SIDE_MAX";
    /* 智能订单识别 */
    public final static String SE_APP_OCRIMPORT_FAQ_APP_TO_WEB = "SE_APP_OCRIMPORT_FAQ_APP_TO_WEB";
    public final static String SE_APP_OCRIMPORT_NORESULT_NOTE = "SE_APP_OCRIMPORT_NORESULT_NOTE";
    public final static String SE_APP_OCRIMPORT_INTRO = "SE_APP_OCRIMPORT_INTRO";
    public final static String ZDY_APP_USER_AGREEMENT = "ZDY_APP_USER_AGREEMENT";
    public final static String ZDY_APP_PRIVACY_AGREEMENT = "ZDY_APP_PRIVACY_AGREEMENT";
    /**个人信息收集使用说明*/
    public final static String ZDY_APP_PERSONAL_INFORMATION_GUIDE = "ZDY_APP_PERSONAL_INFORMATION_GUIDE";
    /**个人信息收集使用说明 标题*/
    public final static String ZDY_APP_PERSONAL_INFORMATION_GUIDE_TITLE = "ZDY_APP_PERSONAL_INFORMATION_GUIDE_TITLE";

    public final static String SE_CASHIER_WITHDRAW_PAGE_TIP = "SE_CASHIER_WITHDRAW_PAGE_TIP";
}
