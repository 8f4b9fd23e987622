/*
 * Asks the server whether the merchant's V shop is open. It sends an empty parameter map and
 * decodes the reply as EntranceJudgmentModel, whose status the caller compares with that model's
 * open and not-open constants.
 */
package cn.pelrino.sme.component.vdian.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.vdian.model.EntranceJudgmentModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

/**
 * V店入口
 */

public class VdianEntranceWebHelper extends BaseWebHelper {
    /**
     * 判断V店是否开通
     */
    public static void EntranceJudgment(IModelResultListener<EntranceJudgmentModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The other helpers build a plain BaseWebHelper, but this one makes an instance of its own
        // class. Each call makes a new one.
        VdianEntranceWebHelper helper = new VdianEntranceWebHelper();
        helper.sendPostWithTranslate(EntranceJudgmentModel.class, HttpConfig.URL_weiShopEntranceJudgment, map, listener);
    }
}
