/*
 * Network layer for quick payment: binding and removing cards, card lists, verification codes,
 * fast pay and the pay-switch configuration. Most endpoint URLs come whole from the
 * YSBQuickPassConfigs that config() fetches on each call. A few are built from DevModeManager's
 * current domain plus either a PaymentManager path constant or a config path that has no domain.
 * Each method fills a BaseReqParamNetMap and posts it, either parsing into the named model with
 * sendPostWithTranslate or passing the result through sendPost. The static string adapter turns a
 * model callback into a single StringResultListener result, and BlankNoteWebHelper uses it too.
 */
package cn.pelrino.sme.component.payment;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.base.net.NetCodeConstants;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.eltetor.web.IResultListener;
import com.eltetor.web.model.NetResultModel;
import com.eltetor.web.serverselector.DevModeManager;
import com.brivovik.payment.interfaces.StringResultListener;
import com.brivovik.payment.model.GetPaySwitchConfigModelV4;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.adapter.BankLimitItemAdapter;
import com.brivovik.payment.more.ysb_quickpass.common.YSBQuickPassConfigs;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankCardQueryResponseModel;
import com.brivovik.payment.more.ysb_quickpass.model.BankInfoModel;
import com.brivovik.payment.more.ysb_quickpass.model.BaoFuPreBindCardResultModel;
import com.brivovik.payment.more.ysb_quickpass.model.BaoFuPrePayResultModel;
import com.brivovik.payment.more.ysb_quickpass.net.IYSBQuickPayWebHelper;

import java.util.List;
import java.util.Map;

/**
 * 快捷支付的网络层：地址取自 YSBQuickPassManager 的配置（PaymentManager 里设置）
 */
public class QuickPayWebHelper extends BaseWebHelper implements IYSBQuickPayWebHelper {

    /**
     * The config is fetched on every request rather than cached in this object, so a config set on
     * YSBQuickPassManager later still takes effect.
     */
    private static YSBQuickPassConfigs config() {
        return YSBQuickPassManager.getConfig();
    }

    @Override
    public void getVerifySM(String phone, String codeType, IResultListener resultListener) {
        // Here codeType is a String, unlike the int in BlankNoteWebHelper's version, but it goes
        // under the same "codetype" key.
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("phone", phone);
        p.put("codetype", codeType);
        sendPost(config().getURL_verifyCode(), p, resultListener);
    }

    @Override
    public void getBoundBankCardList(IModelResultListener<BankCardModel> resultListener) {
        // No request fields are added; the whole response is parsed into BankCardModel.
        sendPostWithTranslate(BankCardModel.class, config().getURL_bankList_bound(), new BaseReqParamNetMap(), resultListener);
    }

    @Override
    public void addCard(String bankcardname, String bankcardno, String identity, String phone, String verifycode, IModelResultListener resultListener) {
        // Shares card() with addCard_V3170 and adds the code under the camel-case key
        // "verifyCode", while the card fields use lowercase keys.
        Map<String, Object> p = card(bankcardname, bankcardno, identity, phone);
        p.put("verifyCode", verifycode);
        sendPostWithTranslate(BankCardModel.class, config().getURL_addBankcard(), p, resultListener);
    }

    @Override
    public void addCard_V3170(String bankcardname, String bankcardno, String identity, String phone, IModelResultListener<BankCardModel> resultListener) {
        // Same endpoint as addCard, but without a verification code field.
        sendPostWithTranslate(BankCardModel.class, config().getURL_addBankcard(), card(bankcardname, bankcardno, identity, phone), resultListener);
    }

    /**
     * Returns a new map on each call, so callers can add their own fields to it.
     */
    private static Map<String, Object> card(String bankcardname, String bankcardno, String identity, String phone) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankcardname", bankcardname);
        p.put("bankcardno", bankcardno);
        p.put("identity", identity);
        p.put("phone", phone);
        return p;
    }

    @Override
    public void deleteCard(int bankCardId, String phone, String verifycode, IModelResultListener resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        p.put("phone", phone);
        p.put("verifyCode", verifycode);
        sendPostWithTranslate(BaseModel.class, config().getURL_deleteBankcard(), p, resultListener);
    }

    @Override
    public void getMyBankCardDetailInfo(int bankCardId, IModelResultListener<BankInfoModel> resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        sendPostWithTranslate(BankInfoModel.class, config().getURL_bindCard_detail(), p, resultListener);
    }

    @Override
    public void setDefaultPaymentBankCard(int bankCardId, boolean isDefault, IModelResultListener resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        // The boolean is sent as a number: isDefault true sends isDefault=1, false sends 0.
        p.put("isDefault", isDefault ? 1 : 0);
        sendPostWithTranslate(BaseModel.class, config().getURL_setDefaultPaymentBankCard(), p, resultListener);
    }

    @Override
    public void getSupportedBankCardList(IModelResultListener<BankItemAdapter.BankItemModel> resultListener) {
        sendPostWithTranslate(BankItemAdapter.BankItemModel.class, config().getURL_supportedBankList(), new BaseReqParamNetMap(), resultListener);
    }

    @Override
    public void getSupportedBankCardLImitList(IModelResultListener<BankLimitItemAdapter.BankItemModel> resultListener) {
        sendPostWithTranslate(BankLimitItemAdapter.BankItemModel.class, config().getURL_bankTransferLimitInfoList(), new BaseReqParamNetMap(), resultListener);
    }

    @Override
    public void queryBankCard(String bankcardno, IModelResultListener<BankCardQueryResponseModel> resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankcardno", bankcardno);
        // orderAmount is always sent as 0 by this method, whatever the order.
        p.put("orderAmount", 0);
        sendPostWithTranslate(BankCardQueryResponseModel.class, config().getURL_queryBankCard(), p, resultListener);
    }

    @Override
    public void fastPay(int bankCardId, int businessType, int orderId, int payType, String verifycode, IResultListener resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        p.put("businessType", businessType);
        p.put("orderId", orderId);
        p.put("payType", payType);
        p.put("verifyCode", verifycode);
        // Uses sendPost with an IResultListener, so no model class is named for the response.
        sendPost(config().getURL_fastpay(), p, resultListener);
    }

    @Override
    public void getPaySwitchConfig(String orderId, int businessType, String payfor, double onlinePrice, IModelResultListener<GetPaySwitchConfigModelV4> resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("orderId", orderId);
        p.put("businessType", businessType);
        p.put("payfor", payfor);
        p.put("onlinePrice", onlinePrice);
        // This config entry holds a path with no domain, so the current domain is put in front of
        // it here; onlinePrice is autoboxed to a Double.
        sendPostWithTranslate(GetPaySwitchConfigModelV4.class, DevModeManager.getCurrentDomain() + config().getURL_BUY_getPaySwitchConfig_noDomain(), p, resultListener);
    }

    /**
     * data 为签约状态文字；失败时回 null
     */
    @Override
    public void getIsYZBNContract(final StringResultListener stringResultListener) {
        // PaymentManager.URL_isYZBNContract is also a path with no domain and is joined to the
        // current domain the same way.
        sendPostWithTranslate(BaseModel.class, DevModeManager.getCurrentDomain() + PaymentManager.URL_isYZBNContract, new BaseReqParamNetMap(), string(stringResultListener));
    }

    /**
     * Package-private so that BlankNoteWebHelper can wrap its string-result calls with it. Each
     * callback path below calls onResult at most once.
     */
    static IModelResultListener<BaseModel> string(final StringResultListener listener) {
        return new IModelResultListener<BaseModel>() {
            @Override
            public boolean onGetResultModel(NetResultModel resultModel) {
                // A non-success code returns true without notifying anyone. A success code reports
                // the data as text here and returns false, so what runs after depends on how the
                // caller treats that return value.
                if (!NetCodeConstants.SUCCESS.equals(resultModel.code)) return true;
                // The data is turned into text with String.valueOf, so a number 12 becomes "12";
                // null data is reported as null, not as the text "null".
                listener.onResult(resultModel.data == null ? null : String.valueOf(resultModel.data));
                return false;
            }

            // Left empty because the text has already been delivered in onGetResultModel.
            @Override
            public void onSuccess(String code, BaseModel data, List<BaseModel> dataList, String message, String hint) {
            }

            @Override
            public void onFail(String code, String message, String hint) {
                // Failure and error both end as a null result, so the listener cannot tell them
                // apart.
                listener.onResult(null);
            }

            @Override
            public void onError(String errorMsg) {
                listener.onResult(null);
            }
        };
    }

    /**
     * 宝付预绑卡
     */
    @Override
    public void prepareBindCard(int cardId, String name, String idCardNo, String bankCardNo, int cardType, String creditCardInfo,
                                String phone, IModelResultListener<BaoFuPreBindCardResultModel> resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("cardId", cardId);
        p.put("name", name);
        p.put("idCardNo", idCardNo);
        p.put("bankCardNo", bankCardNo);
        p.put("cardType", cardType);
        p.put("creditCardInfo", creditCardInfo);
        p.put("phone", phone);
        // The request goes to the current domain plus a PaymentManager path, not to a URL from
        // YSBQuickPassConfigs.
        sendPostWithTranslate(BaoFuPreBindCardResultModel.class, DevModeManager.getCurrentDomain() + PaymentManager.URL_baofuPrepareBindCard, p, resultListener);
    }

    /**
     * 宝付预支付（发短信）
     */
    @Override
    public void preparePayForFastPay(int bankCardId, int businessType, int orderId, String verifyCode, String uniqueCode,
                                     IModelResultListener<BaoFuPrePayResultModel> resultListener) {
        Map<String, Object> p = new BaseReqParamNetMap();
        p.put("bankCardId", bankCardId);
        p.put("businessType", businessType);
        p.put("orderId", orderId);
        p.put("verifyCode", verifyCode);
        p.put("uniqueCode", uniqueCode);
        // Uses the same domain-plus-PaymentManager-path form as prepareBindCard.
        sendPostWithTranslate(BaoFuPrePayResultModel.class, DevModeManager.getCurrentDomain() + PaymentManager.URL_baofuPreparePay, p, resultListener);
    }
}
