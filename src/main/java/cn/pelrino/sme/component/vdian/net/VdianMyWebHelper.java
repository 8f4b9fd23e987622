/*
 * Static calls behind the merchant's own settings: delivery fee, order voice alerts, contact
 * phones, customer-service guider groups and the invite share link. Each call builds a new
 * parameter map and a new BaseWebHelper. It then passes a model class, an HttpConfig URL, the map
 * and the listener to sendPostWithTranslate, so no state is kept between calls. Reads pass a model
 * class, while writes pass null and take a raw listener. Calls that send storeId read it from
 * AuthManager.getUserInfo() at the moment of the call, so they use whichever user AuthManager
 * holds then.
 */
package cn.pelrino.sme.component.vdian.net;

import cn.pelrino.sme.auth.AuthManager;
import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.vdian.model.GetDeliveryFeeModel;
import cn.pelrino.sme.component.vdian.model.GetGuiderModel;
import cn.pelrino.sme.component.vdian.model.GetInviteGuideForwardUrlOutModel;
import cn.pelrino.sme.component.vdian.model.GetMerchantDeliveryCostModel;
import cn.pelrino.sme.component.vdian.model.GetPhonesModel;
import cn.pelrino.sme.component.vdian.model.GetVoiceWarningModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

import java.util.List;

/**
 * V店-我
 */

public class VdianMyWebHelper extends BaseWebHelper {

    /**
     * Reads the delivery cost with no parameters. The reply's deliverFee is a String, unlike the
     * float in GetDeliveryFeeModel.
     */
    public static void getMerchantDeliveryCost(IModelResultListener<GetMerchantDeliveryCostModel> listener) {
        BaseReqParamNetMap map=new BaseReqParamNetMap();

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(GetMerchantDeliveryCostModel.class, HttpConfig.URL_getMerchantDeliveryCost, map, listener);
    }

    /**
     * 描述：修改配送费
     *
     * @param deliverFee 配送费（单位分）
     */
    public static void updateMerchantDeliveryCost(int deliverFee,IModelResultListener<GetMerchantDeliveryCostModel> listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        // The fee is sent as an int in fen, so 5.00 yuan goes as 500. The reply is decoded with
        // the same model that getMerchantDeliveryCost uses.
        map.put("deliverFee", deliverFee);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(GetMerchantDeliveryCostModel.class, HttpConfig.URL_updateMerchantDeliveryCost, map, listener);
    }

    /**
     * 商家后台->V店->设置配送费
     * 获取当前的配送费设置
     */
    public static void getDeliveryFee(IModelResultListener<GetDeliveryFeeModel> listener) {
        // Uses the same empty-map pattern as getMerchantDeliveryCost, but a different URL and a
        // model in which both fees are floats.
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(GetDeliveryFeeModel.class, HttpConfig.URL_getDeliveryFee, map, listener);
    }

    /**
     * 描述：获取：V店->订单语音提醒
     */
    public static void getVoiceWarning(IModelResultListener<GetVoiceWarningModel> listener) {
        // The reply's two ints use the same 0/1 values that updateVoiceWarning takes, so a value
        // that was read can be sent back unchanged.
        BaseReqParamNetMap map = new BaseReqParamNetMap();

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(GetVoiceWarningModel.class, HttpConfig.URL_getVoiceWarning, map, listener);
    }

    /**
     * 修改：V店->订单语音提醒，传-1表示不修改该项
     *
     * @param voiceApp app端可否语音提醒（0-允许/1-不允许）
     * @param voicePc pc端可否语音提醒（0-允许/1-不允许）
     */
    public static void updateVoiceWarning(int voiceApp,int voicePc,IModelResultListener listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        // A -1 leaves the key out of the map altogether. For example, updateVoiceWarning(1, -1, l)
        // sends only voiceApp=1, and the pc setting is absent from the request.
        if(voicePc!=-1){
            map.put("voicePc",voicePc);
        }
        if(voiceApp!=-1){
            map.put("voiceApp", voiceApp);
        }

        // No model class is passed for the reply, so the listener is untyped.
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_updateVoiceWarning, map, listener);
    }

    /**
     * 商家后台->V店->详细资料
     * 1、修改联系方式
     * 2、当前联系方式
     * @param phone 商家电话1
     * @param phone2 商家电话2
     * @param phone3 商家电话3
     */
    public static void updatePhones(String phone,String phone2,String phone3,IModelResultListener listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        // All three phone keys are always put, even when null. There is no skip value here, unlike
        // the -1 in updateVoiceWarning.
        map.put("phone",phone);
        map.put("phone2",phone2);
        map.put("phone3", phone3);
        // storeId is read from the current user each time the method is called, never cached.
        map.put("storeId",AuthManager.getUserInfo().storeId);
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_updatePhones, map, listener);
    }

    /**
     * 商家后台->V店->详细资料
     * 1、当前联系方式
     */
    public static void getPhones(IModelResultListener<GetPhonesModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Sends only storeId. The reply fills GetPhonesModel's three strings in the same order
        // that updatePhones takes them.
        map.put("storeId",AuthManager.getUserInfo().storeId);
        new BaseWebHelper().sendPostWithTranslate(GetPhonesModel.class, HttpConfig.URL_getPhones, map, listener);
    }

    /**
     * 获取、我->客服引导
     */
    public static void getGuider(IModelResultListener<GetGuiderModel> listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        // Only storeId is sent. The reply is typed as a single GetGuiderModel.
        map.put("storeId",AuthManager.getUserInfo().storeId);
        new BaseWebHelper().sendPostWithTranslate(GetGuiderModel.class, HttpConfig.URL_getGuider, map, listener);
    }

    /**
     * 我->客服引导->设置默认微信分组
     * 描述：设置默认的微信分组，不一定有分组，如果没有分组，则传0
     */
    public static void setDefaultGuider(int guiderId,IModelResultListener listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        map.put("storeId",AuthManager.getUserInfo().storeId);
        // The id sent is a GetGuiderModel.guiderId, or 0 as the method doc says. Unlike
        // addStoreGuider, this call also sends storeId.
        map.put("guiderId",guiderId);
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_setDefaultGuider, map, listener);
    }

    /**
     * 我->客服引导->删除微信引导
     * 我->客服引导->添加微信引导
     * 描述：添加微信引导 可能一个或者多个，一次性添加多个
     */
    public static void addStoreGuider(List storeGuiders,IModelResultListener listener){
        BaseReqParamNetMap map=new BaseReqParamNetMap();
        // The raw List goes into the map as a single value, and its element type is not checked
        // here. Unlike the other guider calls, no storeId is added.
        map.put("storeGuiders",storeGuiders);
        new BaseWebHelper().sendPostWithTranslate(null, HttpConfig.URL_addStoreGuider, map, listener);
    }

    /**
     * 描述：我->邀请O5加入->邀请转发
     */
    public static void getInviteGuideForwardUrlOut(IModelResultListener<GetInviteGuideForwardUrlOutModel> listener){
        BaseReqParamNetMap map = new BaseReqParamNetMap();

        BaseWebHelper helper = new BaseWebHelper();
        // Empty map. The reply's title, desc, logo and url fill GetInviteGuideForwardUrlOutModel.
        helper.sendPostWithTranslate(GetInviteGuideForwardUrlOutModel.class, HttpConfig.URL_getInviteGuideForwardUrlOut, map, listener);
    }
}
