/*
 * Sends a store id and an ID-card picture URL as a POST to the OCR endpoint and hands the parsed
 * IDCardResultModel back through the caller's listener.
 */
package cn.pelrino.sme.component.personalcenter.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.personalcenter.model.IDCardResultModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class OCRWebHelper extends BaseWebHelper {

    /**
     * 解析身份证
     */
    public static void resolveID(int storeId,String idPictureUrl, IModelResultListener<IDCardResultModel> listener) {
        BaseReqParamNetMap reqParams = new BaseReqParamNetMap();
        reqParams.put("storeId", storeId);
        reqParams.put("idPictureUrl", idPictureUrl);
        // A fresh BaseWebHelper is made per call, so no request state is shared between calls.
        new BaseWebHelper().sendPostWithTranslate(IDCardResultModel.class, HttpConfig.URL_getOCRIDcardInfo, reqParams, listener);
    }

}
