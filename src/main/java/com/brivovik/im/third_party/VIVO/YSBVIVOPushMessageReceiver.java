/*
 * Receives VIVO push events. A notification tap is converted to a VivoNotificationMessage and then
 * to a clicked-message model, which both launches ThirdPartyNotifyActivity and is broadcast. A new
 * registration ID is passed straight to sendToken.
 */
package com.brivovik.im.third_party.VIVO;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.eltetor.common.JsonHelper;
import com.eltetor.common.logger.LogUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.ThirdPartyNotifyActivity;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

public class YSBVIVOPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        VivoNotificationMessage msg = new VivoNotificationMessage();
        msg.setModelByJson(JsonHelper.object2Json(upsNotificationMessage));
        LogUtil.LogMsg(getClass(), "点击通知栏消息->" + upsNotificationMessage.getContent());

        Intent intent = new Intent(context, ThirdPartyNotifyActivity.class);
        ThirdPartyPushModel model = ThirdPartyMessageReceiveHandler.getNotificationClickedMessageModel(msg, null);
        // The model travels as a Parcelable extra under "from_self_message"; the cast throws
        // ClassCastException if the model is not Parcelable.
        intent.putExtra("from_self_message", (Parcelable) model);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
        LogUtil.LogMsg(getClass(), "拉起页面->" + ThirdPartyNotifyActivity.class.getName());

        // The broadcast follows the launch and carries the same model object.
        ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, model);
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        LogUtil.LogMsg(getClass(), "收到token->" + s);

        ThirdPartyMessageTransferHelper.sendToken(context, s);
    }
}
