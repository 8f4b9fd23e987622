/*
 * Builds the personal-center POST requests: one fetches the user's identity status with no
 * parameters, the other sends feedback text. Each call builds its own parameter map and
 * BaseWebHelper and returns the typed model through the listener.
 */
package cn.pelrino.sme.component.personalcenter.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.personalcenter.model.MyIdentityInfoModel;
import cn.pelrino.sme.component.personalcenter.model.UploadFeedbackModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class PersonalCenterWebHelper extends BaseWebHelper {

    /**
     * 获取我的身份状态
     */
    public static void getIdentityInfo(IModelResultListener<MyIdentityInfoModel> listener) {
        // No parameters are added, but the map is still passed because sendPostWithTranslate takes
        // one.
        BaseReqParamNetMap reqParams = new BaseReqParamNetMap();
        new BaseWebHelper().sendPostWithTranslate(MyIdentityInfoModel.class, HttpConfig.URL_getMyIdentityInfo, reqParams, listener);
    }


    /**
     * 意见反馈
     */
    public static void uploadFeedback(String content, IModelResultListener<UploadFeedbackModel> listener) {
        BaseReqParamNetMap reqParams = new BaseReqParamNetMap();
        reqParams.put("content", content);
        new BaseWebHelper().sendPostWithTranslate(UploadFeedbackModel.class, HttpConfig.URL_uploadFeedback,reqParams,listener);
    }
}
