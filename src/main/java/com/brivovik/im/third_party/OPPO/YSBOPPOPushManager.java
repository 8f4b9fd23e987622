/*
 * Drives OPPO (Heytap) push. The constructor builds one result callback; start() creates the
 * default notification channel, initializes the Heytap SDK and registers with the option's key and
 * secret; stop() unregisters. Registration results arrive later in the callback, which forwards a
 * successful register ID through ThirdPartyMessageTransferHelper.sendToken, while the other
 * callbacks only log.
 */
package com.brivovik.im.third_party.OPPO;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.brivovik.im.third_party.ThirdPartyPushManager;
import com.brivovik.im.third_party.util.ThirdPartyMessageTransferHelper;

/**
 * OPPO推送接口
 */
public class YSBOPPOPushManager extends ThirdPartyPushManager<YSBOPPOPushOption> {
    public YSBOPPOPushManager(YSBOPPOPushOption option) {
        super(option);

        // Built here so the callback already exists when start() hands it to register.
        initPushCallback();
    }

    private ICallBackResultService mPushCallback;

    private void initPushCallback() {
        // Keeps a single callback per manager if this runs again.
        if (mPushCallback != null) {
            return;
        }

        mPushCallback = new ICallBackResultService() {
            /**
             * 注册的结果
             */
            @Override
            public void onRegister(int responseCode, String registerID) {
                // Code 0 is success; only then is the register ID sent on as the push token, so a
                // failed registration never reaches sendToken.
                if (responseCode == 0) {
                    log("注册成功, registerId:" + registerID);
                    ThirdPartyMessageTransferHelper.sendToken(null, registerID);
                } else {
                    log("注册失败, code=" + responseCode + ",msg=" + registerID);
                }
            }

            /**
             * 注销的结果
             */
            @Override
            public void onUnRegister(int responseCode) {
                if (responseCode == 0) {
                    log("注销成功, code=" + responseCode);
                } else {
                    log("注销失败, code=" + responseCode);
                }
            }

            /**
             * 获取Push状态的结果
             */
            @Override
            public void onGetPushStatus(final int code, int status) {
                // Logged as normal only when both values are 0; any other pair, such as code 0
                // with status 1, is logged as an error.
                if (code != 0 || status != 0) {
                    log("Push状态错误, code=" + code + ",status=" + status);
                } else {
                    log("Push状态正常, code=" + code + ",status=" + status);
                }
            }

            /**
             * 获取通知状态的结果
             */
            @Override
            public void onGetNotificationStatus(final int code, final int status) {
                if (code != 0 || status != 0) {
                    log("通知状态错误, code=" + code + ",status=" + status);
                } else {
                    log("通知状态正常, code=" + code + ",status=" + status);
                }
            }

            @Override
            public void onSetPushTime(int code,String result) {
                log("SetPushTime, code=" + code + ",result:" + result);
            }
        };
    }

    /**
     * 通知管理类
     */
    private NotificationManager getNotificationManager(){
        // The class-based getSystemService overload exists from API 23 (M); older devices use the
        // string service key and a cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getOption().getApplication().getSystemService(NotificationManager.class);
        } else {
            return (NotificationManager) getOption().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * 创建默认通知通道
     */
    private void createNotificationChannel() {
        // Channels exist only from API 26. Creating a channel with an id that already exists
        // updates it rather than adding a second one, so running this on every start() is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0及以上版本才需要通知通道
            NotificationChannel notificationChannel = new NotificationChannel("im_default_channel", "im默认通道", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("im默认通道");
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void start() {
        super.start();
        log("启动oppo推送");

        // Order is channel, SDK init, then register; register reports back through the callback
        // built in the constructor.
        createNotificationChannel();

        HeytapPushManager.init(getOption().getApplication(), true);

        HeytapPushManager.register(getOption().getApplication(), getOption().getAppKey(), getOption().getAppSecret(), mPushCallback);
        HeytapPushManager.requestNotificationPermission();
    }

    @Override
    public void stop() {
        super.stop();
        log("注销oppo推送");
        HeytapPushManager.unRegister();
    }

    @Override
    public int getType() {
        // Fixed type code for this manager; the managers here return distinct values (XM 1, OPPO
        // 3, VIVO 4).
        return 3;
    }
}
