/*
 * Posts the user entry info request and hands the parsed UserEntryInfoModel to the listener.
 */
package cn.pelrino.sme.component.onlineinquiry.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.onlineinquiry.model.UserEntryInfoModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class OnlineInquiryWebHelper extends BaseWebHelper {
    public static void getUserEntryInfo(IModelResultListener<UserEntryInfoModel> listener) {
        BaseReqParamNetMap requestParams = new BaseReqParamNetMap();
        // Nothing is added to the map beyond what BaseReqParamNetMap itself holds. The request
        // goes through a new BaseWebHelper rather than a shared one.
        new BaseWebHelper().sendPostWithTranslate(UserEntryInfoModel.class, HttpConfig.URL_getUserEntryInfo, requestParams, listener);

    }
}
