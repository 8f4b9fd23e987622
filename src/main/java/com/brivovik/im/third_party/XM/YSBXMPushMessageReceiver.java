/*
 * Handles Xiaomi push callbacks. Pass-through messages, arrived notifications and tapped
 * notifications are each turned into a model by ThirdPartyMessageReceiveHandler and broadcast, and
 * a tap also opens ThirdPartyNotifyActivity with that model. Command results are stored in this
 * receiver's fields, and a successful register result forwards the registration ID through
 * sendToken.
 */
package com.brivovik.im.third_party.XM;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.eltetor.common.logger.LogUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.brivovik.im.third_party.ThirdPartyMessageReceiveHandler;
import com.brivovik.im.third_party.ThirdPartyNotifyActivity;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

import java.util.List;

public class YSBXMPushMessageReceiver extends PushMessageReceiver {
    /**
     * State filled from the callbacks below; mStartTime and mEndTime are set only by a successful
     * accept-time command result.
     */
    private String mRegId;
    private long mResultCode = -1;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mTopic;
    private String mAlias;
    private String mUserAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        // Topic wins over alias, and alias over user account. A message with topic "news" and
        // alias "u1" stores only mTopic, and one with all three empty changes none of them.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }

        LogUtil.LogMsg(getClass(), "收到透传消息->" + mMessage);

        // Unlike the OPPO and VIVO paths, the MiPushMessage goes to the handler as is, without
        // first being copied into a separate message class.
        ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, ThirdPartyMessageReceiveHandler.getPassThroughMessageModel(miPushMessage, null));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }

        LogUtil.LogMsg(getClass(), "点击通知栏消息->" + mMessage);

        Intent intent = new Intent(context, ThirdPartyNotifyActivity.class);
        ThirdPartyPushModel model = ThirdPartyMessageReceiveHandler.getNotificationClickedMessageModel(miPushMessage, null);
        // Sent as a Parcelable extra under "from_self_message"; FLAG_ACTIVITY_NEW_TASK is needed
        // because the start uses the application context.
        intent.putExtra("from_self_message", (Parcelable) model);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
        LogUtil.LogMsg(getClass(), "拉起页面->" + ThirdPartyNotifyActivity.class.getName());

        // The same model is also broadcast after the launch.
        ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, model);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        mMessage = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            mUserAccount = miPushMessage.getUserAccount();
        }

        LogUtil.LogMsg(getClass(), "收到通知栏消息->" + mMessage);

        // Arrival only broadcasts a notification model; no activity opens here.
        ThirdPartyMessageTransferHelper.sendThirdPartyModelBroadcast(context, ThirdPartyMessageReceiveHandler.getNotificationMessageModel(miPushMessage, null));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // cmdArg1 is null when the list is null or empty, and cmdArg2 is null when the list has
        // fewer than two entries. For example, ["08:00", "22:00"] fills both, while ["id"] leaves
        // cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // The log shows the first argument for result code 0 and a failure text otherwise.
        LogUtil.LogMsg(getClass(), "收到命令返回->" + command + " 结果是->" + (miPushCommandMessage.getResultCode() == 0L ? cmdArg1 : "失败"));

        // Each branch sets its field only on result code 0, so a failed command keeps the previous
        // value; unknown commands are only logged.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            // The only branch that uses both arguments, storing them as start and end time.
            if (miPushCommandMessage.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        // Only a successful register result stores the ID and sends it on as the push token; other
        // commands and failures are ignored here.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                LogUtil.LogMsg(getClass(), "收到token->" + mRegId);

                ThirdPartyMessageTransferHelper.sendToken(context, mRegId);
            }
        }
    }
}
