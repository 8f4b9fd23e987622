package com.brivovik.im.third_party.XM;

import com.brivovik.im.third_party.ThirdPartyPushOption;

/**
 * Credentials passed to MiPushClient.registerPush when Xiaomi push starts.
 */
public interface YSBXMPushOption extends ThirdPartyPushOption {

    /**
     * 小米网站注册的应用ID
     */
    String getAppId();

    /**
     * 小米网站注册的应用键
     */
    String getAppKey();
}
