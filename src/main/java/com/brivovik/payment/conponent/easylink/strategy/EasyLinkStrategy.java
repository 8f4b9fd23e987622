/*
 * Hands payment to a plugin activity and learns the outcome from a broadcast. init registers a
 * non-exported receiver for an action string that is unique to each instance.
 * onAfterGetPaymentInfo packs the info fields into a JSON request and starts the plugin with that
 * request and the action name. The receiver parses the reply and reports success or failure to the
 * listener, and onDestroy unregisters it. init has to run first, since it sets the activity and
 * the receiver that the plugin's broadcast depends on.
 */
package com.brivovik.payment.conponent.easylink.strategy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.brinetec.cs.plugin.BrinetecPluginLoadingActivity;
import com.brivovik.payment.conponent.easylink.model.EasyLinkGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.strategy.BasePaymentStrategy;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EasyLinkStrategy extends BasePaymentStrategy<EasyLinkGetPaymentInfoModel> {
    /**
     * The simple name is joined with no separator, giving "EasyLinkStrategyaction_pay_result" as
     * the prefix.
     */
    private static final String ACTION_PAY_RESULT = EasyLinkStrategy.class.getSimpleName() + "action_pay_result";
    private static final String RESPCODE_SUCCESS = "0000";
    /**
     * A random UUID per instance yields an action such as
     * "EasyLinkStrategyaction_pay_result.<uuid>". Two strategy instances therefore never receive
     * each other's results. The same value is used for the receiver filter and for the Broadcast
     * extra.
     */
    private final String payResultAction = ACTION_PAY_RESULT + "." + UUID.randomUUID().toString();
    private EasyLinkBroadcastReceiver easyLinkBroadcastReceiver;

    @Override
    public void init(Activity activity, IPaymentStrategy.CallBackListener listener) {
        super.init(activity, listener);
        easyLinkBroadcastReceiver = new EasyLinkBroadcastReceiver();
        // From API 33 on, registering for non-system broadcasts needs an explicit export flag.
        // Older versions instead require senders to hold the app-scoped permission string named
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(easyLinkBroadcastReceiver,new IntentFilter(payResultAction), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(easyLinkBroadcastReceiver,new IntentFilter(payResultAction), activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    public Class getPaymentInfoClass() {
        return EasyLinkGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(EasyLinkGetPaymentInfoModel easyLinkGetPaymentInfoModel, final Activity activity) {
        try {
            // A JSONException from any put is caught below: it is logged, tracked and sent to
            // onException, and the plugin is not started.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Version",easyLinkGetPaymentInfoModel.Version);
            jsonObject.put("MerchantId",easyLinkGetPaymentInfoModel.MerchantId);
            jsonObject.put("MerchOrderId",easyLinkGetPaymentInfoModel.MerchOrderId);
            jsonObject.put("Amount",easyLinkGetPaymentInfoModel.Amount);
            jsonObject.put("OrderDesc",easyLinkGetPaymentInfoModel.OrderDesc);
            jsonObject.put("TradeTime",easyLinkGetPaymentInfoModel.TradeTime);
            jsonObject.put("Sign",easyLinkGetPaymentInfoModel.Sign);
            jsonObject.put("OrderId",easyLinkGetPaymentInfoModel.OrderId);
            String upPayReq = jsonObject.toString();
            // This uses the activity field set in init, not the activity parameter.
            Intent intent = new Intent(this.activity, BrinetecPluginLoadingActivity.class);
            intent.putExtra("upPay.Req", upPayReq);
            intent.putExtra("Broadcast", payResultAction);
            intent.putExtra("Environment", "01");
            this.activity.startActivity(intent);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(),"",e);
            tracker.trackEvent("json Exception :"+e.getMessage());
            listener.onException(e,"");
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Because of the null check and the reset below, a second onDestroy does nothing. An
        // unregister that throws, for example for a receiver that is not registered, is caught,
        // and the field is still cleared.
        if(easyLinkBroadcastReceiver != null) {
            try {
                activity.unregisterReceiver(easyLinkBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            easyLinkBroadcastReceiver = null;
        }
    }

    /**
     * 接收易联插件的支付结果广播
     */
    class EasyLinkBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // This guards against an intent whose action differs from the registered one; such
                // an intent is logged and ignored.
                if (!payResultAction.equals(action)){
                    Log.d(getClass().getSimpleName(),"接收到广播，但与注册的名称不一致["+action+"]");
                    return;
                }

                // If the intent has no extras, the next line throws, and the catch reports this
                // through onException.
                Bundle data = intent.getExtras();
                String upPayRsp = data.getString("upPay.Rsp");
                Log.i(getClass().getSimpleName(),"接收到广播内容："+upPayRsp);
                if(upPayRsp == null){
                    listener.onFail(IPaymentStrategy.FailCode.FAIL,"支付结果为空");
                    return;
                }
                // A reply such as {"respCode":"0000","respDesc":"ok"} reaches onSuccess, while
                // respCode "0001" reaches onFail with respDesc as the message. If either key is
                // missing, getString throws and the catch calls onException.
                JSONObject jsonObject = new JSONObject(upPayRsp);
                String respCode = jsonObject.getString("respCode");
                String respDesc= jsonObject.getString("respDesc");
                if (RESPCODE_SUCCESS.equals(respCode)) {
                    listener.onSuccess("");
                } else {
                    listener.onFail(IPaymentStrategy.FailCode.FAIL,respDesc);
                }

            }catch (Exception e){
                listener.onException(e,"易联支付异常");
                tracker.trackEvent("BroadcastReceive :"+e.getMessage());
            }
        }
    }


}
