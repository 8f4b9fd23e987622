package com.brivovik.im.third_party.HW;

import android.app.Activity;

import com.brivovik.im.third_party.ThirdPartyPushOption;

/**
 * 华为推送配置
 */
public interface YSBHWPushOption extends ThirdPartyPushOption {

    /**
     * HMS连接时使用的页面
     */
    Activity getStartActivity();

    /**
     * 华为开发者网站注册的应用ID
     */
    String getAppId();
}
