/*
 * Registers and unregisters Xiaomi push. start() registers with the option's app id and key using
 * a default PushConfiguration. stop() clears the receiver listener before unregistering.
 */
package com.brivovik.im.third_party.XM;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;
import com.brivovik.im.third_party.ThirdPartyPushManager;

public class YSBXMPushManager extends ThirdPartyPushManager<YSBXMPushOption> {
    public YSBXMPushManager(YSBXMPushOption option) {
        super(option);
    }

    @Override
    public void start() {
        super.start();

        PushConfiguration configuration = new PushConfiguration();
        MiPushClient.registerPush(getOption().getApplication(), getOption().getAppId(), getOption().getAppKey(), configuration);
        log("注册小米推送");
    }

    @Override
    public void stop() {
        super.stop();

        clearReceiverListener();
        MiPushClient.unregisterPush(getOption().getApplication());
        log("取消注册小米推送");
    }

    @Override
    public int getType() {
        // Type code 1, distinct from the OPPO (3) and VIVO (4) managers.
        return 1;
    }
}
