/*
 * Base that vendor push options such as YSBHWPushOption and YSBXMPushOption extend, so every one
 * supplies the Application and the click target activity class.
 */
package com.brivovik.im.third_party;

import android.app.Application;

/**
 * 第三方推送配置
 */
public interface ThirdPartyPushOption {

    Application getApplication();

    /**
     * 通知点击后由ThirdPartyNotifyActivity转到的页面
     */
    Class<? extends ThirdPartyMessageClickIntentActivity> getMessageClickIntentActivityClass();
}
