/*
 * Sends share requests through the WeChat open SDK and turns their results into OnResponseListener
 * calls. The constructor creates the API handle; register then registers the app and a local
 * broadcast receiver for ACTION_SHARE_RESPONSE, and unregister undoes both. A Response placed
 * under EXTRA_RESULT in that broadcast is read by the receiver and mapped to onSuccess, onCancel
 * or onFail. Response is Parcelable so a result can travel inside an Intent, keeping each needed
 * field of the SDK response. Call register before share so results are heard, and unregister when
 * done.
 */
package cn.pelrino.sme.wxapi.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import cn.pelrino.sme.wxapi.OnResponseListener;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareUtils {

    /**
     * 微信分享的类型：好友
     */
    public static final int TYPE_WECHAT = 0;
    /**
     * 微信分享的类型：朋友圈
     */
    public static final int TYPE_WECHAT_MOMENT = 1;
    /**
     * 微信的 APP_ID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String ACTION_SHARE_RESPONSE = "action_wx_share_response";

    private final Context context;
    private IWXAPI api;

    private OnResponseListener listener;
    private ResponseReceiver receiver;

    public static final String EXTRA_RESULT = "result";

    public WXShareUtils(Context context) {
        // Only creates the handle; the app id is not registered with WeChat until register runs.
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        this.context = context;
    }

    /**
     * 分享到微信或者朋友圈
     * @param type TYPE_WECHAT / TYPE_WECHAT_MOMENT
     */
    public void share(int type, SendMessageToWX.Req req) {
        // A type other than the two constants leaves req.scene as the caller set it.
        switch (type) {
            case TYPE_WECHAT:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case TYPE_WECHAT_MOMENT:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }

        if (!api.isWXAppInstalled()) {
            // The listener must be set before share, as this path calls it directly with no null
            // check.
            listener.onFail("设备未安装微信客户端");
            return;
        }

        // Sending is asynchronous; the outcome arrives later only as a broadcast to the receiver,
        // not as a return value.
        api.sendReq(req);
    }

    /**
     * 注册微信和分享结果接收广播
     */
    public void register() {
        api.registerApp(APP_ID);
        receiver = new ResponseReceiver();
        IntentFilter filter = new IntentFilter(ACTION_SHARE_RESPONSE);
        // Android 13 and later take the not-exported flag directly; older versions instead require
        // senders to hold the app-specific permission named here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    /**
     * 取消注册
     */
    public void unregister() {
        // Any exception from either call is printed and not thrown, so calling this without
        // register does not crash the caller.
        try{
            api.unregisterApp();
            context.unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public IWXAPI getApi() {
        return api;
    }

    public void setListener(OnResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Makes a transaction id from the current time in milliseconds; a null type gives just that
     * number, and "img" gives "img" followed by it.
     */
    public static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private class ResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a Response under EXTRA_RESULT are ignored.
            Response response = intent.getParcelableExtra(EXTRA_RESULT);
            if (response == null) {
                return;
            }
            // With no listener set, results are dropped even though the receiver is registered.
            if (listener != null) {
                if (response.errCode == BaseResp.ErrCode.ERR_OK) {
                    listener.onSuccess();
                } else if (response.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel();
                } else {
                	String msg;
                    // Any code besides OK, user cancel, auth denied and unsupported falls to the
                    // default message.
                    switch (response.errCode) {
                        case BaseResp.ErrCode.ERR_AUTH_DENIED:
                            msg = "发送被拒绝";// -4
                            break;
                        case BaseResp.ErrCode.ERR_UNSUPPORT:
                            msg = "不支持错误";// -5
                            break;
                        default:
                            msg = "发送返回";
                            break;
                    }
                    listener.onFail(msg);
                }
            }
        }
    }

    /**
     * Copies a BaseResp into plain fields so it can be sent in an Intent; getType and checkArgs
     * return the values captured from the original response.
     */
    public static class Response extends BaseResp implements Parcelable {
        public int errCode;
        public String errStr;
        public String transaction;
        public String openId;
        private int type;
        private boolean checkResult;

        public Response(BaseResp resp) {
            errCode = resp.errCode;
            errStr = resp.errStr;
            transaction = resp.transaction;
            openId = resp.openId;
            type = resp.getType();
            // checkArgs runs once here and its result is stored, so later calls do not check
            // again.
            checkResult = resp.checkArgs();
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public boolean checkArgs() {
            return checkResult;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor must read back the
            // same way; adding or moving a field needs both methods changed together.
            dest.writeInt(this.errCode);
            dest.writeString(this.errStr);
            dest.writeString(this.transaction);
            dest.writeString(this.openId);
            dest.writeInt(this.type);
            // The boolean is stored as byte 1 for true and 0 for false, and any nonzero byte reads
            // back as true.
            dest.writeByte(checkResult ? (byte) 0x01 : (byte) 0x00);
        }

        protected Response(Parcel in) {
            this.errCode = in.readInt();
            this.errStr = in.readString();
            this.transaction = in.readString();
            this.openId = in.readString();
            this.type = in.readInt();
            this.checkResult = in.readByte() != 0x00;
        }

        /**
         * Android uses CREATOR to rebuild a Response from the Parcel when getParcelableExtra is
         * called.
         */
        public static final Parcelable.Creator<Response> CREATOR = new Parcelable.Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel source) {
                return new Response(source);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };
    }
}
