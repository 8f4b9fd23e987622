/*
 * Runs a WeChat app payment for the payment strategy framework. Once the payment info is fetched,
 * it registers the app id with the WeChat SDK, registers a private broadcast receiver and hands a
 * PayReq to the WeChat app. Local failures are reported the same way as results: a code is packed
 * into a BaseResp bundle and broadcast to this package. The receiver decodes the code and calls
 * the listener from init, and onDestroy must run to unregister it.
 */
package com.brivovik.payment.conponent.wechat.strategy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brivovik.payment.conponent.wechat.model.WechatGetPaymentInfoModel;
import com.brivovik.payment.interfaces.IPaymentStrategy;
import com.brivovik.payment.strategy.BasePaymentStrategy;

public class WechatStrategy extends BasePaymentStrategy<WechatGetPaymentInfoModel> {

    private WechatBroadcastReceiver wechatBroadcastReceiver;

    private IWXAPI weixinApi;

    /**
     * These local failure codes travel in the same errCode field as SDK results and are matched in
     * the same switch as the BaseResp.ErrCode values, so they must stay distinct from them.
     */
    private final int RESPONSE_CODE_NOT_INSTALLED = 10;
    private final int RESPONSE_CODE_SEND_ERR      = 11;
    private final int RESPONSE_CODE_EXCEPTION     = 12;


    public WechatStrategy() {
    }

    public void setWechatAppid(String wechatAppid) {
    }

    private String wechatAppid = "";

    @Override
    public void init(Activity activity, IPaymentStrategy.CallBackListener listener) {
        super.init(activity, listener);
    }

    @Override
    public Class<WechatGetPaymentInfoModel> getPaymentInfoClass() {
        return WechatGetPaymentInfoModel.class;
    }

    @Override
    public boolean onAfterGetPaymentInfo(WechatGetPaymentInfoModel resp, Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(WechatStrategy.this.activity, resp.appid, false);
        api.registerApp(resp.appid);

        // The receiver is registered before the install check so that the failure broadcast sent
        // just below can reach it. The method returns false on every path, which leaves the
        // outcome to that receiver.
        wechatBroadcastReceiver = new WechatBroadcastReceiver();
        IntentFilter payResultFilter = new IntentFilter("ysb_wechat_ACTION_PAY_RESULT");
        // From Android 13 the receiver's exported state must be declared. On older versions the
        // receiver is instead guarded by a permission named after the package, so only senders
        // holding that permission are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            WechatStrategy.this.activity.registerReceiver(wechatBroadcastReceiver, payResultFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            WechatStrategy.this.activity.registerReceiver(wechatBroadcastReceiver, payResultFilter, WechatStrategy.this.activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        if(!api.isWXAppInstalled()) {
            sendFailBroadcast(RESPONSE_CODE_NOT_INSTALLED);
            return false;
        }

        try {
            PayReq request = new PayReq();
            request.appId = resp.appid;
            request.partnerId = resp.partnerid;
            request.prepayId= resp.prepayid;
            request.packageValue = resp.packageValue;
            request.nonceStr= resp.noncestr;
            request.timeStamp= resp.timestamp;
            request.sign= resp.sign;
            // A false return means the request was not handed to WeChat, so code 11 is broadcast;
            // true only means it was handed over, and any result comes later through the receiver.
            if (!api.sendReq(request)) {
                sendFailBroadcast(RESPONSE_CODE_SEND_ERR);
            }
        } catch (Exception e) {
            sendFailBroadcast(RESPONSE_CODE_EXCEPTION);
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {

        // Nulling the field stops a second onDestroy from unregistering again, which Android
        // rejects with IllegalArgumentException.
        if (wechatBroadcastReceiver != null){
            this.activity.unregisterReceiver(wechatBroadcastReceiver);
            wechatBroadcastReceiver = null;
        }
    }

    class WechatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ysb_wechat_ACTION_PAY_RESULT".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                // BaseResp is abstract, so a throwaway subclass is used only to read errCode out
                // of the bundle with fromBundle.
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return 0;
                    }
                    public boolean checkArgs() {
                        return false;
                    }
                };
                resp.fromBundle(bundle);
                // Only ERR_OK and code 10 reach the listener. For example, code 10 from a missing
                // WeChat app calls onFail with AUTH_DENIED, while cancel, denial, send errors and
                // exceptions end without a callback.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        listener.onSuccess("通过微信支付成功");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        break;
                    case RESPONSE_CODE_NOT_INSTALLED:
                        listener.onFail(IPaymentStrategy.FailCode.AUTH_DENIED, "您还没有安装微信");
                        break;
                    case RESPONSE_CODE_SEND_ERR:
                        break;
                    case RESPONSE_CODE_EXCEPTION:
                        break;
                }
            }
        }
    }


    /**
     * Wraps a local code in a BaseResp bundle so the receiver decodes it exactly like an SDK
     * result. setPackage keeps the broadcast inside this app, and nothing is sent if activity is
     * null.
     */
    private void sendFailBroadcast(int errCode) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        BaseResp resp = new BaseResp() {
            public int getType() {
                return 0;
            }
            public boolean checkArgs() {
                return false;
            }
        };
        resp.errCode = errCode;
        resp.toBundle(bundle);
        intent.putExtras(bundle);
        intent.setAction("ysb_wechat_ACTION_PAY_RESULT");
        if(activity!=null) {
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }
}
