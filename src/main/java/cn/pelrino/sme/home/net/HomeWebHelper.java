/*
 * Static entry points for three home page POST requests. Each builds a parameter map, creates a
 * new HomeWebHelper and calls sendPostWithTranslate with a response model class and an endpoint
 * from HttpConfig. The result then reaches the caller's listener.
 */
package cn.pelrino.sme.home.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.config.HttpConfig;
import cn.pelrino.sme.home.model.AvailableWithdrawModel;
import cn.pelrino.sme.home.model.GetBackgroundConfigurationTextModel;
import cn.pelrino.sme.home.model.TodayReceiptModel;

import com.eltetor.web.IModelResultListener;

public class HomeWebHelper extends BaseWebHelper {

    /**
     * 今日收款
     * @param lastTime
     * @param resultListener
     */
    public static void getTodayReceipt( String lastTime ,
                                        IModelResultListener<TodayReceiptModel> resultListener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        // lastTime is sent only when it is neither null nor empty, so a null or "" lastTime posts
        // an empty map.
        if (lastTime != null && !lastTime.equals("")){
            params.put("lastTime", lastTime);
        }
        new HomeWebHelper()
                .sendPostWithTranslate(TodayReceiptModel.class, HttpConfig.URL_getTodayReceipt, params, resultListener);
    }

    /**
     * 可提现金额
     * @param resultListener
     */
    public static void getAvailableWithdraw(IModelResultListener<AvailableWithdrawModel> resultListener) {
        // No parameters are needed, but an empty map is still passed.
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        new HomeWebHelper()
                .sendPostWithTranslate(AvailableWithdrawModel.class, HttpConfig.URL_getAvailableWithdraw, params, resultListener);
    }

    /**
     * 获取代办事项背景文本
     * @param resultListener
     */
    public static void getBackgroundConfigurationText(IModelResultListener<GetBackgroundConfigurationTextModel> resultListener) {
        BaseReqParamNetMap params = new BaseReqParamNetMap();
        new HomeWebHelper()
                .sendPostWithTranslate(GetBackgroundConfigurationTextModel.class, HttpConfig.URL_getBackgroundConfigurationText, params, resultListener);
    }
}
