/*
 * Posts the category as a request parameter to the upload-info endpoint and asks for the response
 * translated into a QiNiuUploadImgOutModel. The category is also passed as the request tag, which
 * FileUploaderManager copies back onto the model.
 */
package cn.pelrino.sme.base.fileUploader;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListenerWithTag;

import java.util.Map;

public class FileUploaderWebHelper extends BaseWebHelper {
    public static void getQiNiuUploadImgInfo(String category, IModelResultListenerWithTag<QiNiuUploadImgOutModel> listener) {
        Map<String, Object> map = new BaseReqParamNetMap();

        map.put("category", category);

        new BaseWebHelper().sendPostWithTranslate(category,
                QiNiuUploadImgOutModel.class,
                HttpConfig.URL_getQiNiuUploadImgInfo,
                map,
                listener);
    }
}
