/*
 * Builds the quick-pay and payment requests and sends them through BaseWebHelper. Each call starts
 * from a BaseReqParamNetMap, which already holds the current usertoken, adds its own fields, and
 * posts to a URL from YSBQuickPassManager's config using a fresh helper instance. Most calls use
 * sendPostWithTranslate so the reply arrives as typed models; getVerifySM and fastPay use sendPost
 * and pass the raw result. getPaySwitchConfig, getPaymentId and getPaymentInfo build their URL
 * from DevModeManager's current domain plus a config path.
 */
package com.brivovik.payment.more.ysb_quickpass.net;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.serverselector.DevModeManager;
import com.brivovik.payment.interfaces.IPaymentWebHelper;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.model.GetPaySwitchConfigModel;
import com.brivovik.payment.model.GetPaymentIdModel;
import com.brivovik.payment.model.GetPaymentStateModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankLimitItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankInfoModel;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class YSBQuickPassWebHelper extends BaseWebHelper implements IPaymentWebHelper {

    /**
     * 获取短信验证码
     *
     * @param phone
     * @param codeType     验证码类型
     * @param resultListener
     */
    public static void getVerifySM(String phone, final int codeType, IResultListener resultListener){
        // The map starts with usertoken, so every request carries it; the code type goes out under
        // the lowercase key codetype as an int.
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("phone", phone);
        p.put("codetype", codeType);
        // Raw sendPost: the listener gets the CoreFuncReturn without model parsing.
        new YSBQuickPassWebHelper().sendPost(YSBQuickPassManager.getConfig().getURL_verifyCode(), p, resultListener);
    }

    /**
     * 用户已经绑定的支付银行卡
     */
    public static void getMyBankCardDetailInfo(int bankCardId, IModelResultListener<BankInfoModel> resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // The reply data is expected as a Map or a list of Maps and is turned into BankInfoModel
        // objects.
        gdHelper.sendPostWithTranslate(BankInfoModel.class, YSBQuickPassManager.getConfig().getURL_bindCard_detail(), p, resultListener);
    }

    /**
     * 获取绑定银行列表
     */
    public static void getBoundBankCardList(IModelResultListener<BankCardModel> resultListener){
        // Only the usertoken is sent.
        BaseReqParamNetMap p = new BaseReqParamNetMap();
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(BankCardModel.class, YSBQuickPassManager.getConfig().getURL_bankList_bound(), p, resultListener);
    }

    /**
     * 设置默认卡
     * @param bankCardId 银行卡id
     * @param isDefault   是否是默认卡
     */
    public static void setDefaultPaymentBankCard(int bankCardId, boolean isDefault, IModelResultListener resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        // The boolean goes out as 1 or 0, e.g. true becomes 1.
        p.put("isDefault", isDefault?1:0);

        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(BankCardModel.class, YSBQuickPassManager.getConfig().getURL_setDefaultPaymentBankCard(),
                p, resultListener);
    }

    /**
     * 删除银行卡
     * @param bankCardId 银行卡id
     */
    public static void deleteCard(int bankCardId, String phone, String verifycode,  IModelResultListener resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        p.put("phone", phone);
        p.put("verifyCode", verifycode);

        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // The reply is parsed as BankCardModel even though the listener is raw-typed.
        gdHelper.sendPostWithTranslate(BankCardModel.class, YSBQuickPassManager.getConfig().getURL_deleteBankcard(), p, resultListener);
    }

    /**
     * 绑卡接口
     * @param bankcardname
     * @param bankcardno
     * @param identity
     * @param phone
     * @param resultListener
     */
    public static void addCard(final String bankcardname, String bankcardno, String identity, String phone, String verifycode,  IModelResultListener resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankcardname", bankcardname);
        p.put("bankcardno", bankcardno);
        p.put("identity", identity);
        p.put("phone", phone);
        p.put("verifyCode", verifycode);
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // Uses BaseModel itself as the target type, so a Map reply yields a plain BaseModel.
        gdHelper.sendPostWithTranslate(BaseModel.class, YSBQuickPassManager.getConfig().getURL_addBankcard(), p, resultListener);
    }


    /**
     * 绑卡接口（不带验证码）
     */
    public static void addCard_V3170(final String bankcardname, String bankcardno, String identity, String phone,
                                     IModelResultListener<com.brivovik.payment.more.ysb_quickpass.model.BankCardModel> resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankcardname", bankcardname);
        p.put("bankcardno", bankcardno);
        p.put("identity", identity);
        p.put("phone", phone);
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // Same URL as addCard but without verifyCode, and the reply is parsed as BankCardModel.
        gdHelper.sendPostWithTranslate(BankCardModel.class, YSBQuickPassManager.getConfig().getURL_addBankcard(), p, resultListener);
    }

    /**
     * 获得所支持的银行列表
     */
    public static void getSupportedBankCardList(IModelResultListener<BankItemAdapter.BankItemModel> resultListener){
        BaseReqParamNetMap p = new BaseReqParamNetMap();
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(BankItemAdapter.BankItemModel.class, YSBQuickPassManager.getConfig().getURL_supportedBankList(), p, resultListener);
    }

    public static void getSupportedBankCardLImitList(int bankCardTypesId, final IModelResultListener<BankLimitItemAdapter.BankItemModel> resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardTypesId", bankCardTypesId);
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(BankLimitItemAdapter.BankItemModel.class, YSBQuickPassManager.getConfig().getURL_bankTransferLimitInfoList(), p, resultListener);
    }

    /**
     * 快捷支付
     */
    public static void fastPay(int bankCardId, int businessType, int orderId, int payType, String verifycode,  IResultListener resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        p.put("businessType", businessType);
        p.put("orderId", orderId);
        p.put("payType", payType);
        p.put("verifyCode", verifycode);

        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // Raw sendPost, like getVerifySM; all five values go in the body, verifyCode included.
        gdHelper.sendPost(YSBQuickPassManager.getConfig().getURL_fastpay(), p, resultListener);
    }

    public static void queryBankCard(String bankcardno, IModelResultListener<BankCardQueryResponseModel> resultListener){
    	Map<String, Object> p = new BaseReqParamNetMap();
    	p.put("bankcardno", bankcardno);
    	// orderAmount is always sent as 0 for this lookup.
    	p.put("orderAmount", 0);
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(BankCardQueryResponseModel.class, YSBQuickPassManager.getConfig().getURL_queryBankCard(), p, resultListener);
    }

    public static void getPaySwitchConfig(int businessType, final String targetOfFrom, final IModelResultListener<GetPaySwitchConfigModel> resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        // Only payfor and the token are sent; businessType is not put in the body.
        p.put("payfor", targetOfFrom);

        // The domain is read from DevModeManager at call time, so switching servers changes the
        // target of later calls.
        String requestUrl = DevModeManager.getCurrentDomain()+YSBQuickPassManager.getConfig().getURL_BUY_getPaySwitchConfig_noDomain();
        if(businessType == 6){
            DevModeManager.isDefault();
        }

        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(GetPaySwitchConfigModel.class, requestUrl, p, resultListener);
    }

    @Override
    public void getPaymentId(final int businessType, String targetOfFrom, BaseGetPaymentIdReqModel dataOfReq, final IModelResultListener<GetPaymentIdModel> resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("businessType", businessType);
        p.put("payType", targetOfFrom);

        // Coordinates go out as empty strings.
        p.put("longitude", "");
        p.put("latitude", "");
        // Merged last, so any businessType, payType, longitude or latitude keys from
        // dataOfReq.toMap overwrite the values set above.
        p.putAll(dataOfReq.toMap());

        String requestUrl = DevModeManager.getCurrentDomain()+ YSBQuickPassManager.getConfig().getURL_BUY_getPaymentId_noDomain();
        if(businessType == 6){
            DevModeManager.isDefault();
        }


        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        gdHelper.sendPostWithTranslate(GetPaymentIdModel.class, requestUrl, p, resultListener);
    }

    @Override
    public <T extends BaseGetPaymentInfoModel> void getPaymentInfo(Map p, final Class<T> modelClass, final IModelResultListener<T> resultListener){
        // Writes the token into the caller's map, replacing any usertoken already there; the map
        // must be mutable.
        p.putAll(new BaseReqParamNetMap());

        int businessType = 0;
        try{
            // A missing key unboxes null and a non-Integer value fails the cast; both are caught
            // and businessType stays 0.
            businessType = (Integer)p.get("businessType");
        }catch(Exception e){
            e.printStackTrace();
        }
        String requestUrl = DevModeManager.getCurrentDomain()+YSBQuickPassManager.getConfig().getURL_BUY_getPaymentInfo();
        if(businessType == 6){
            DevModeManager.isDefault();
        }

        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // The reply is parsed into whichever BaseGetPaymentInfoModel subclass the caller passes.
        gdHelper.sendPostWithTranslate(modelClass, requestUrl, p, resultListener);
    }

    @Override
    public void getPaymentState(String orderId, int businessType, final String isPay, IModelResultListener<GetPaymentStateModel> resultListener){
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("orderId", orderId);
        p.put("businessType", businessType);
        p.put("isPay", isPay);
        YSBQuickPassWebHelper gdHelper = new YSBQuickPassWebHelper();
        // Unlike the other payment calls, this URL is used as the config returns it, without a
        // DevModeManager domain prefix.
        gdHelper.sendPostWithTranslate(GetPaymentStateModel.class, YSBQuickPassManager.getConfig().getURL_BUY_getPaymentState(), p, resultListener);
    }

    /**
     * 所有请求共用的参数，带上当前用户的usertoken
     */
    static class BaseReqParamNetMap extends HashMap<String, Object> {
        /**
         * The token is read when the map is built, so each request carries the value current at
         * call time.
         */
        public BaseReqParamNetMap(){
            put("usertoken", YSBQuickPassManager.getConfig().getUsertoken());
        }
    }
}
