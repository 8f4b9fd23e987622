/*
 * Options for the OPPO manager, adding the app key and secret that start() registers with.
 */
package com.brivovik.im.third_party.OPPO;

import com.brivovik.im.third_party.ThirdPartyPushOption;

public interface YSBOPPOPushOption extends ThirdPartyPushOption {

    /**
     *  OPPO网站注册的应用键
     */
    String getAppKey();

    /**
     * OPPO网站注册的应用密钥
     */
    String getAppSecret();
}
