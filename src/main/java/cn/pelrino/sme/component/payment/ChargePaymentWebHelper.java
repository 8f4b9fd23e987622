/*
 * Network layer that the payment library calls for charge orders. Each method starts its request
 * map from a BaseReqParamNetMap, posts it to a HttpConfig endpoint, and lets sendPostWithTranslate
 * parse the reply into the given model class for the listener. It covers payment id creation,
 * payment info, state polling, balance pay and card-authorized pay. Every request is posted
 * through a new ChargePaymentWebHelper instance, not through this one.
 */
package cn.pelrino.sme.component.payment;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.payment.model.RechargeOrderReqModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.core.BaseModel;
import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayGetPaymentInfoModel;
import com.brivovik.payment.conponent.lianlian_authpay.model.LLAuthPayModel;
import com.brivovik.payment.conponent.lianlian_authpay.net.ILLAuthPayWebHelper;
import com.brivovik.payment.conponent.ysb_balancepay.net.IYSBBalancePayWebHelper;
import com.brivovik.payment.interfaces.IPaymentWebHelper;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.model.GetPaymentIdModel;
import com.brivovik.payment.model.GetPaymentStateModel;

import java.util.Map;

public class ChargePaymentWebHelper extends BaseWebHelper implements IPaymentWebHelper, IYSBBalancePayWebHelper, ILLAuthPayWebHelper {

    @Override
    public void getPaymentId(int businessType, String payType, BaseGetPaymentIdReqModel param, final IModelResultListener<GetPaymentIdModel> listener) {
        // The caller must pass a RechargeOrderReqModel; any other subtype throws
        // ClassCastException before a request is sent.
        RechargeOrderReqModel paramModel = (RechargeOrderReqModel) param;
        Map<String, Object> requestParams = new BaseReqParamNetMap();
        requestParams.put("businessType",businessType);
        // A non-numeric payType is only logged, so the request is sent without payType.
        try {
            requestParams.put("payType",Integer.parseInt(payType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The entries from toMap() are merged last, so any businessType or payType key they
        // contain replaces the value put above.
        requestParams.putAll(param.toMap());
        String url = HttpConfig.URL_getPaymentId;
        new ChargePaymentWebHelper().sendPostWithTranslate(GetPaymentIdModel.class, url, requestParams, listener);

    }

    /**
     * payType is read as a String and stored as the numeric payId, so "3" becomes payId 3. A
     * missing or non-numeric value only logs a stack trace, and the request goes out without
     * payId. The caller's map is changed in place.
     */
    @Override
    public <T extends BaseGetPaymentInfoModel> void getPaymentInfo(Map param, Class<T> tClass, IModelResultListener<T> listener) {
        param.putAll(new BaseReqParamNetMap());
        try {
            param.put("payId", Integer.parseInt((String) param.get("payType")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = HttpConfig.URL_getPaymentInfo;
        new ChargePaymentWebHelper().sendPostWithTranslate(tClass, url, param, listener);
    }

    /**
     * Only orderId and businessType go into the request; the isPay argument is not included.
     */
    @Override
    public void getPaymentState(String orderId, int businessType, String isPay, IModelResultListener<GetPaymentStateModel> listener) {
        Map requestParams = new BaseReqParamNetMap();
        requestParams.put("orderId",orderId);
        requestParams.put("businessType",businessType);

        new ChargePaymentWebHelper().sendPostWithTranslate(GetPaymentStateModel.class, HttpConfig.URL_getPaymentState, requestParams, listener);

    }

    /**
     * 余额(第三方)支付：用账户余额付清订单
     */
    @Override
    public void balancePay(int businessType, int orderId, IModelResultListener listener) {
        // The reply is parsed only as BaseModel, so the listener receives no payment-specific
        // fields.
        Map<String, Object> requestParams = new BaseReqParamNetMap();
        requestParams.put("orderId", orderId);
        requestParams.put("businessType", businessType);
        new ChargePaymentWebHelper().sendPostWithTranslate(BaseModel.class, HttpConfig.URL_balancePay, requestParams, listener);
    }

    /**
     * 连连授权支付：提交持卡人信息，取回连连支付页面
     */
    @Override
    public void authPay(LLAuthPayGetPaymentInfoModel paymentInfoModel, IModelResultListener<LLAuthPayModel> listener) {
        // Card holder name, identity and card number are copied unchanged next to the order keys,
        // with no null check here.
        Map<String, Object> requestParams = new BaseReqParamNetMap();
        requestParams.put("orderId", paymentInfoModel.orderId);
        requestParams.put("businessType", paymentInfoModel.businessType);
        requestParams.put("bankCardName", paymentInfoModel.bankCardName);
        requestParams.put("identity", paymentInfoModel.identity);
        requestParams.put("bankCardNo", paymentInfoModel.bankCardNo);
        new ChargePaymentWebHelper().sendPostWithTranslate(LLAuthPayModel.class, HttpConfig.URL_llAuthPay, requestParams, listener);
    }
}
