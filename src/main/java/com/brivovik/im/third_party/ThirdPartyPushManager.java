/*
 * Holds the provider-neutral part of push handling. The constructor saves the click-activity class
 * name for ThirdPartyNotifyActivity and builds a listener that posts each incoming model to a
 * Handler. The Handler's callback then dispatches the model by flag to every registered
 * ThirdPartyMessageReceiveHandler. start() must run before messages flow, because it initialises
 * the transfer helper and attaches the listener, and stop() destroys the helper. Subclasses supply
 * getType() and the provider-specific start and stop steps.
 */
package com.brivovik.im.third_party;

import android.os.Handler;
import android.os.Message;

import com.eltetor.common.FileUtil;
import com.eltetor.common.logger.LogUtil;
import com.brivovik.im.third_party.model.ThirdPartyPushModel;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方推送管理
 *
 * @param <T> 实际继承
 */
public abstract class ThirdPartyPushManager<T extends ThirdPartyPushOption> {
    /**
     * 第三方推送类型
     */
    public abstract int getType();

    private T mOption;//配置文件
    /**
     * Registration order is dispatch order, and because duplicates are allowed each copy is
     * called.
     */
    protected List<ThirdPartyMessageReceiveHandler> _thirdPartyMessageReceiveHandlers;
    private ThirdPartyMessageTransferHelper.IReceiveListener _iReceiveListener;

    public void start() {
        ThirdPartyMessageTransferHelper.init(mOption.getApplication());
        ThirdPartyMessageTransferHelper.addListener(_iReceiveListener);
    }

    public void stop() {
        ThirdPartyMessageTransferHelper.destroy();
    }

    public T getOption() {
        return mOption;
    }

    public void addReceiverListener(ThirdPartyMessageReceiveHandler handler) {
        _thirdPartyMessageReceiveHandlers.add(handler);
    }

    public void removeReceiverListener(ThirdPartyMessageReceiveHandler handler) {
        // Removes only the first matching entry when a handler was added more than once.
        _thirdPartyMessageReceiveHandlers.remove(handler);
    }

    public void clearReceiverListener() {
        _thirdPartyMessageReceiveHandlers.clear();
    }

    public ThirdPartyPushManager(T option) {
        mOption = option;
        _thirdPartyMessageReceiveHandlers = new ArrayList<>();
        mCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ThirdPartyPushModel model = (ThirdPartyPushModel) msg.obj;
                onMessageToUIThread(model);
                return false;
            }
        };
        // A Handler built without a Looper binds to the constructing thread's Looper, so the
        // manager must be created on a thread that has one, and callbacks run on that thread.
        mHandler = new Handler(mCallback);
        _iReceiveListener = new ThirdPartyMessageTransferHelper.IReceiveListener() {
            @Override
            public boolean onReceive(ThirdPartyPushModel model) {
                sendMsgToMainThread(model);
                return false;
            }
        };
        // Saved to a context file so ThirdPartyNotifyActivity can find the target class later
        // without holding a reference to this manager.
        FileUtil.saveContextFile(mOption.getApplication(), "thirdPartyPushIntentActivity", mOption.getMessageClickIntentActivityClass().getName());
    }

    protected void sendMsgToMainThread(Object obj) {
        Message message = new Message();
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    protected void log(Object msg) {
        LogUtil.LogMsg(getClass(), msg != null ? msg.toString() : "null");
    }

    private Handler mHandler;
    private Handler.Callback mCallback;

    protected void onMessageToUIThread(ThirdPartyPushModel model) {
        log("收到广播消息->(" + model.toJsonString() + ")");
        // Iterating a copy lets a handler add or remove handlers during its callback, and the
        // contains check skips any handler removed earlier in the same pass.
        for (ThirdPartyMessageReceiveHandler handler : new ArrayList<>(_thirdPartyMessageReceiveHandlers)) {
            if (!_thirdPartyMessageReceiveHandlers.contains(handler))
                continue;
            // Flags outside the four cases are ignored.
            switch (model.flag) {
                case ThirdPartyMessageReceiveHandler.FLAG_TOKEN://获取token
                    handler.onReceiveToken((String) model.serializableExtra);
                    break;
                case ThirdPartyMessageReceiveHandler.FLAG_NOTIFICATION_MESSAGE://通知消息
                    handler.onReceiveNotificationMessage(model);
                    break;
                case ThirdPartyMessageReceiveHandler.FLAG_PASS_THROUGH_MESSAGE://透传消息
                    handler.onReceivePassThroughMessage(model);
                    break;
                case ThirdPartyMessageReceiveHandler.FLAG_NOTIFICATION_MESSAGE_CLICKED://系统通知消息
                    handler.onNotificationMessageClick(model);
                    break;
            }
        }
    }
}
