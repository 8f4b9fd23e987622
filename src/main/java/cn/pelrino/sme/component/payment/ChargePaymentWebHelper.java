package cn.pelrino.sme.component.payment;

import android.util.ArrayMap;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.payment.model.RechargeOrderReqModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;
import com.brivovik.payment.interfaces.IPaymentWebHelper;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.model.GetPaymentIdModel;
import com.brivovik.payment.model.GetPaymentStateModel;

import java.util.Map;

public class ChargePaymentWebHelper extends BaseWebHelper implements IPaymentWebHelper {

    @Override
    public void getPaymentId(int businessType, String rpayType, BaseGetPaymentIdReqModel param, final IModelResultListener<GetPaymentIdModel> listener) {
        // param must be a RechargeOrderReqModel; any other subclass throws ClassCastException
        // here.
        RechargeOrderReqModel paramModel = (RechargeOrderReqModel) param;
        Map<String, Object> requestParams = new BaseReqParamNetMap();
        requestParams.put("businessType",businessType);
        Map<String,Integer> payType = new ArrayMap<>();
        // A non-numeric rpayType is only logged, so the request is sent without payType.
        try {
            requestParams.put("payType",Integer.parseInt(rpayType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Entries from param.toMap() are added last and replace businessType or payType when the
        // keys match.
        requestParams.putAll(param.toMap());
        String url = HttpConfig.URL_getPaymentId;
        new ChargePaymentWebHelper().sendPostWithTranslate(GetPaymentIdModel.class, url, requestParams, listener);

    }

    @Override
    public <T extends BaseGetPaymentInfoModel> void getPaymentInfo(Map param, Class<T> tClass, IModelResultListener<T> listener) {
        // Base parameters are written over the caller's map, replacing any keys they share.
        param.putAll(new BaseReqParamNetMap());
        try {
            // payId takes the numeric value of payType. A missing or non-numeric payType leaves
            // payId unset.
            param.put("payId", Integer.parseInt((String) param.get("payType")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = HttpConfig.URL_getPaymentInfo;
        new ChargePaymentWebHelper().sendPostWithTranslate(tClass, url, param, listener);
    }

    @Override
    public void getPaymentState(String id, int businessType, String extra, IModelResultListener<GetPaymentStateModel> listener) {
        Map requestParams = new BaseReqParamNetMap();
        // The state is looked up by the id passed in, sent as orderId.
        requestParams.put("orderId",id);
        requestParams.put("businessType",businessType);

        new ChargePaymentWebHelper().sendPostWithTranslate(GetPaymentStateModel.class, HttpConfig.URL_getPaymentState, requestParams, listener);

    }
}
