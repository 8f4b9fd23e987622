/*
 * Receives HMS push callbacks and forwards each one into the app's broadcast path through
 * ThirdPartyMessageTransferHelper. A token goes first to the single static listener, if one is
 * registered, and is then broadcast. Pass-through payloads are decoded as UTF-8 and wrapped as
 * pass-through models. A notification open or button click cancels that notification, opens
 * ThirdPartyNotifyActivity with the clicked model and also broadcasts it. The listener is static
 * and shared, so each registration replaces the previous one.
 */
package com.brivovik.im.third_party.HW;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.huawei.hms.support.api.push.PushReceiver;
import com.eltetor.common.logger.LogUtil;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.ThirdPartyNotifyActivity;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

/**
 * 华为推送接收器
 */
public class YSBHWPushRevicer extends PushReceiver {
    public static final String TAG = "HuaweiPushRevicer";
    /**
     * UI界面数据刷新广播Action
     */
    public static final String ACTION_UPDATEUI = "action.updateUI";

    interface OnGetTokenListener {
        void onGetToken(String token);
    }

    /**
     * Guards _listener so that register, unregister and onToken see one consistent value.
     */
    private static final Object CALLBACK_LOCK = new Object();
    private static OnGetTokenListener _listener;

    static void registerPushCallback(OnGetTokenListener listener) {
        synchronized (CALLBACK_LOCK) {
            _listener = listener;
        }
    }

    static void unRegisterPushCallback() {
        synchronized (CALLBACK_LOCK) {
            _listener = null;
        }
    }


    /**
     * 当接收到华为推送的Token的回调
     */
    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        synchronized (CALLBACK_LOCK) {
            if (_listener != null) {
                // The listener may call unRegisterPushCallback from here, which works because
                // synchronized locks are reentrant on the same thread.
                _listener.onGetToken(token);
            }
        }
        LogUtil.LogMsg(getClass(), "获取到token->" + token);
        ThirdPartyMessageTransferHelper.sendToken(context, token);
    }

    /**
     * 透传消息接收
     */
    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            String content = new String(bytes, "UTF-8");
            // The bundle text is used only for the log line, and the bundle itself is passed on
            // into the model.
            String extraStr = bundle != null ? bundle.toString() : null;
            LogUtil.LogMsg(getClass(), "收到推送消息->" + content + "\nbundle->" + extraStr);
            ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, ThirdPartyMessageReceiveHandler.getPassThroughMessageModel(content, bundle));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 通知栏消息点击事件
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        String content = extras.getString("pushMsg");
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Defaults to 0 when the extra is absent, and 0 means there is no notification to
            // cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            LogUtil.LogMsg(getClass(), "推送消息被点击->" + content);
            Intent _ntIntent = new Intent(context, ThirdPartyNotifyActivity.class);
            ThirdPartyPushModel _ntModel = ThirdPartyMessageReceiveHandler.getNotificationClickedMessageModel(content, extras);
            // The Parcelable cast selects that putExtra overload, which matches the
            // getParcelableExtra read in the click activity under the same key string.
            _ntIntent.putExtra(ThirdPartyNotifyActivity.EXTRA_MESSAGE, (Parcelable) _ntModel);
            // Required because the activity is started from a non-activity context.
            _ntIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(_ntIntent);
            LogUtil.LogMsg(getClass(), "拉起页面->" + ThirdPartyNotifyActivity.class.getName());
            ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, _ntModel);
        }
        super.onEvent(context, event, extras);
    }

    /**
     * 连接状态
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        LogUtil.LogMsg(getClass(), "华为推送，连接状态是->" + pushState);
    }
}
