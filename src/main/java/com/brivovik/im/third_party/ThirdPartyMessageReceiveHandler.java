/*
 * Defines the flag and message-name pairs that tag each push model, factory methods that build
 * models with them, and empty callbacks that subclasses override to receive delivered models.
 * ThirdPartyPushManager reads model.flag to pick which callback to call on each registered
 * handler, so every flag a factory sets must match one of its switch cases.
 */
package com.brivovik.im.third_party;

import android.os.Bundle;

import com.brivovik.im.third_party.model.ThirdPartyPushModel;

import java.io.Serializable;

/**
 * 第三方推送消息接收接口
 */
public class ThirdPartyMessageReceiveHandler {
    /**
     * Flags 1 to 4 must stay distinct because dispatch switches on them, and each MSG string is
     * stored alongside as the model's msg.
     */
    public static final int FLAG_TOKEN = 1;//获取TOKEN
    public static final String MSG_TOKEN = "token";
    public static final int FLAG_PASS_THROUGH_MESSAGE = 2;//透传消息
    public static final String MSG_PASS_THROUGH_MESSAGE = "passThroughMessage";
    public static final int FLAG_NOTIFICATION_MESSAGE = 3;//系统通知消息消息
    public static final String MSG_NOTIFICATION_MESSAGE = "notificationMessage";
    public static final int FLAG_NOTIFICATION_MESSAGE_CLICKED = 4;//系统通知消息点击
    public static final String MSG_NOTIFICATION_MESSAGE_CLICKED = "notificationMessageClicked";

    /**
     * 接收到token
     */
    public void onReceiveToken(String token) {
    }

    /**
     * 收到一条透传消息
     */
    public void onReceivePassThroughMessage(ThirdPartyPushModel model) {
    }

    /**
     * 收到一条通知消息
     */
    public void onReceiveNotificationMessage(ThirdPartyPushModel model) {
    }

    /**
     * 系统通知消息点击的时候
     */
    public void onNotificationMessageClick(ThirdPartyPushModel model) {
    }

    /**
     * Unlike the other factories this sets no bundleExtra, and the manager casts serializableExtra
     * back to String for onReceiveToken.
     */
    public static ThirdPartyPushModel getTokenMessageModel(String token) {
        ThirdPartyPushModel model = new ThirdPartyPushModel();
        model.flag = FLAG_TOKEN;
        model.msg = MSG_TOKEN;
        model.serializableExtra = token;
        return model;
    }

    public static ThirdPartyPushModel getPassThroughMessageModel(Serializable model, Bundle bundle) {
        return getMessageModel(FLAG_PASS_THROUGH_MESSAGE, MSG_PASS_THROUGH_MESSAGE, model, bundle);
    }

    public static ThirdPartyPushModel getNotificationMessageModel(Serializable model, Bundle bundle) {
        return getMessageModel(FLAG_NOTIFICATION_MESSAGE, MSG_NOTIFICATION_MESSAGE, model, bundle);
    }

    public static ThirdPartyPushModel getNotificationClickedMessageModel(Serializable model, Bundle bundle) {
        return getMessageModel(FLAG_NOTIFICATION_MESSAGE_CLICKED, MSG_NOTIFICATION_MESSAGE_CLICKED, model, bundle);
    }

    /**
     * Example: getPassThroughMessageModel("hi", b) yields flag 2, msg "passThroughMessage",
     * serializableExtra "hi" and bundleExtra b.
     */
    private static ThirdPartyPushModel getMessageModel(int flag, String msg, Serializable model, Bundle bundle) {
        ThirdPartyPushModel result = new ThirdPartyPushModel();
        result.flag = flag;
        result.msg = msg;
        result.serializableExtra = model;
        result.bundleExtra = bundle;
        return result;
    }
}
