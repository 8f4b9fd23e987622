/*
 * Sends the device's third-party push token and its system type to the server as one POST request.
 * The two values go into a BaseReqParamNetMap. A new AuthWebHelper posts them to
 * HttpConfig.URL_refreshToken and hands the reply to the caller's listener as a LoginResultModel.
 */
package cn.pelrino.sme.im.net;

import cn.pelrino.sme.auth.model.LoginResultModel;
import cn.pelrino.sme.auth.net.AuthWebHelper;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class IMWebHelper extends BaseWebHelper {
    /**
     * 上传三方推送厂商token
     *
     * @param deviceToken
     * @param systemType
     * @param resultListener
     */
    public static void uploadThirdPartyPushToken(String deviceToken, int systemType, final IModelResultListener<LoginResultModel> resultListener) {
        // The map keys deviceToken and systemType are the request field names, and systemType is
        // stored as the int it was given.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("deviceToken", deviceToken);
        map.put("systemType", systemType);
        new AuthWebHelper().<LoginResultModel>sendPostWithTranslate(
                LoginResultModel.class,
                HttpConfig.URL_refreshToken,
                map,
                resultListener
        );

    }
}
