/*
 * Bank quick-pay strategy that hands the payment to the Brinetec payment plugin. After the payment
 * id is obtained, it switches PaymentProcessManager to resume-only. After the payment info
 * arrives, it serializes the info model to JSON, clears any loading UI and calls
 * BrinetecPluginPayIn.doPay. The plugin's callback reports the outcome only through log lines and
 * toasts, and queries PaymentProcessManager's payment state on every callback.
 */
package com.brivovik.payment.conponent.ysbbankquickpay.strategy;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.brinetec.cs.plugin.BrinetecPluginPayCallBack;
import com.brinetec.cs.plugin.BrinetecPluginPayIn;
import com.eltetor.baseview.TITActivity;
import com.eltetor.common.LoadingDialogManager;
import com.brivovik.payment.PaymentProcessManager;
import com.brivovik.payment.conponent.ysbbankquickpay.model.YSBBankQuickPayGetPaymentInfoModel;
import com.brivovik.payment.model.BaseGetPaymentIdReqModel;
import com.brivovik.payment.model.BaseGetPaymentInfoModel;
import com.brivovik.payment.more.ysb_quickpass.YSBQuickPassManager;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过Payeco插件发起支付的PaymentStrategy
 */
public class YSBBankQuickPayPaymentStrategy extends BasePaymentStrategy {

    /**
     * 得到支付信息对象的类型
     */
    @Override
    public Class getPaymentInfoClass() {
        return YSBBankQuickPayGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentId(BaseGetPaymentIdReqModel reqModel, int businessType, Activity activity) {
        //支付处理管理器设置resume only
        PaymentProcessManager.getInstance().setResumeOnly(true);
        return false;
    }

    @Override
    public boolean onAfterGetPaymentInfo(BaseGetPaymentInfoModel paymentInfoModel, final Activity activity) {
        // The cast needs the incoming model to be a YSBBankQuickPayGetPaymentInfoModel, the type
        // getPaymentInfoClass reports; any other type throws ClassCastException here.
        YSBBankQuickPayGetPaymentInfoModel paymentInfoModel1 = (YSBBankQuickPayGetPaymentInfoModel) paymentInfoModel;
        String jsonReq = paymentInfoModel1.toJsonString();
        // Plugin request map: the serialized payment info goes under "upPay.Req", together with a
        // fixed environment code and the host app's package name.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("Environment", "01");
        paramMap.put("upPay.Req", jsonReq);
        paramMap.put("thePackageName", activity.getPackageName());
        if (activity != null) {
            // The activity must be a TITActivity, otherwise this cast throws.
            TITActivity titActivity = (TITActivity) activity;
            titActivity.hideLoadingView();
        }
        // The quick-pass loading dialog is dismissed as well, so no spinner stays visible while
        // the plugin runs.
        LoadingDialogManager dialogManager = YSBQuickPassManager.getConfig().getLoadingDialogManager();
        if (dialogManager != null) {
            dialogManager.dismissDialog();
        }
        BrinetecPluginPayIn.doPay(activity, paramMap, new BrinetecPluginPayCallBack() {
            @Override
            public void callBack(final String resp, String errCode, String errMsg) {
                if (resp != null) {
                    try {

                        JSONObject json = new JSONObject(resp);
                        Log.e("ysbPayment", resp);
                        // Any non-empty respDesc is toasted here whatever errCode is; a missing
                        // respDesc key throws JSONException, which is caught and only printed.
                        if (!json.getString("respDesc").equals("")) {
                            Toast.makeText(activity, json.getString("respDesc"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                PaymentProcessManager.getInstance().getPaymentState();
                // A non-null errCode takes precedence: its code and message are shown in a long
                // toast, and resp is not inspected again.
                if (errCode != null) {
                    Log.e("test", "errCode:" + errCode);
                    Log.e("test", "errMsg:" + errMsg);
                    Toast.makeText(activity, String.format("发生异常，错误码：%s，错误描述：%s", errCode, errMsg), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        JSONObject json = new JSONObject(resp);
                        String respCode = json.getString("respCode");
                        String respDesc = json.getString("respDesc");

                        // Only respCode W101 gets an extra toast; since a non-empty respDesc was
                        // already toasted above, the same text can appear twice.
                        if ("W101".equals(respCode)) {
                            Toast.makeText(activity, respDesc, Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
