/*
 * Base for the app's own click-handling screen. On creation it reads the model under
 * EXTRA_MESSAGE, which ThirdPartyNotifyActivity forwards with the same key string, and passes it
 * to onNotificationClicked for the subclass to handle.
 */
package com.brivovik.im.third_party;

import android.os.Bundle;

import com.eltetor.baseview.TITActivity;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;

/**
 * 用于存放第三方推送通知点击跳转动作
 */
public abstract class ThirdPartyMessageClickIntentActivity extends TITActivity {
    /**
     * 点击广播通知，广播消息对象
     * {@link ThirdPartyPushModel}
     */
    public static final String EXTRA_MESSAGE = "from_self_message";
    private ThirdPartyPushModel _model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Gives null when the extra is missing, and the subclass then receives null.
            _model = getIntent().getParcelableExtra(EXTRA_MESSAGE);
            onNotificationClicked(_model);
        } catch (Exception e) {
        }
    }

    /**
     * 处理消息点击动作，具体的点击后页面跳转就在这里写
     *
     * @param model 消息对象
     */
    protected abstract void onNotificationClicked(ThirdPartyPushModel model);
}
