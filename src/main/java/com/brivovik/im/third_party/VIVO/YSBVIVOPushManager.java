/*
 * Controls VIVO push through the vivo PushClient. The client is initialized as soon as the manager
 * is built, start() turns push on and stop() turns it off. Both calls report back later to a
 * listener that only logs whether the state code was 0, meaning success, or not.
 */
package com.brivovik.im.third_party.VIVO;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.brivovik.im.third_party.ThirdPartyPushManager;

public class YSBVIVOPushManager extends ThirdPartyPushManager<YSBVIVOPushOption> {
    public YSBVIVOPushManager(YSBVIVOPushOption option) {
        super(option);
        // Because this runs in the constructor, initialization is done before any turnOnPush call
        // in start().
        PushClient.getInstance(option.getApplication()).initialize();
    }

    @Override
    public void start() {
        super.start();
        log("正在开启vivo推送服务");

        PushClient.getInstance(getOption().getApplication()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 0) {
                    log(String.format("服务已启动(%d)", state));
                } else {
                    log(String.format("启动失败(%d)", state));
                }
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
        log("正在关闭vivo推送服务");

        PushClient.getInstance(getOption().getApplication()).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == 0) {
                    log(String.format("服务已关闭(%d)", state));
                } else {
                    log(String.format("关闭失败(%d)", state));
                }
            }
        });
    }

    @Override
    public int getType() {
        return 4;
    }
}
