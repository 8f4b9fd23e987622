/*
 * Fetches ads by posting an empty base parameter map to the ads URL; the reply is translated into
 * an AdsModel and passed to the listener, with a new helper for each call.
 */
package cn.pelrino.sme.advertising.net;

import cn.pelrino.sme.advertising.model.AdsModel;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

public class AdWebHelper extends BaseWebHelper {
  /*
   获取广告
   */
  public static void getAds(IModelResultListener<AdsModel> listener) {
    BaseReqParamNetMap map = new BaseReqParamNetMap();
    AdWebHelper helper = new AdWebHelper();
    helper.sendPostWithTranslate(AdsModel.class, HttpConfig.URL_getAds, map, listener);
  }

}
