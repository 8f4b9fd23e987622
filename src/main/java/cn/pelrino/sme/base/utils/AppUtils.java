/*
 * Static access to the app's version name; AppConfig does the actual lookup.
 */
package cn.pelrino.sme.base.utils;

import cn.pelrino.sme.config.AppConfig;

public class AppUtils {

    /**
     * The versionName of this app's manifest (null when it cannot be read).
     */
    public static String getAppVersionName() {
        return AppConfig.getVersionName();
    }
}
