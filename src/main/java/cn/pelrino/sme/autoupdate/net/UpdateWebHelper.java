/*
 * Builds the update-check request from the platform, a fixed app type and the installed version
 * name. It posts the request on a fresh helper, and the response is turned into an UpdateModel for
 * the listener.
 */
package cn.pelrino.sme.autoupdate.net;

import cn.pelrino.sme.autoupdate.model.UpdateModel;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.AppConfig;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class UpdateWebHelper extends BaseWebHelper {
    /**
     * 检查更新
     *
     * @param listener
     */
    public static void checkUpdate(IModelResultListener<UpdateModel> listener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        params.put("platform", "android");
        // The same app type value is sent on every check.
        params.put("appType", 12);
        params.put("appVersion", AppConfig.getVersionName());

        new UpdateWebHelper().sendPostWithTranslate(UpdateModel.class, HttpConfig.URL_getUpdateVersion, params, listener);
    }
}
