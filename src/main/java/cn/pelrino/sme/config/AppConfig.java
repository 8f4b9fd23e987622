/*
 * Static helpers that report device and app facts: a device identifier worked out once and then
 * cached in shared preferences, the package's version code and version name from PackageManager, a
 * numeric code for the handset maker, and whether external storage is mounted. getDeviceID,
 * getVersion and getVersionName reach the system through SMEApplication.getInstance(), so they
 * need that application object in place.
 */
package cn.pelrino.sme.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.pelrino.sme.SMEApplication;

import com.eltetor.cache.SharedPreferencesHelper;
import com.eltetor.common.MD5Util;
import com.eltetor.common.logger.LogUtil;
import com.eltetor.core.BaseObject;

public class AppConfig extends BaseObject {

    /**
     * These are the codes getSystemType returns. 9 is its fallback, and 0 is never returned there.
     */
    public static final int SYSTEM_TYPE_IOS = 0;
    public static final int SYSTEM_TYPE_XIAOMI = 1;
    public static final int SYSTEM_TYPE_HUAWEI = 2;
    public static final int SYSTEM_TYPE_OPPO = 3;
    public static final int SYSTEM_TYPE_VIVO = 4;
    public static final int SYSTEM_TYPE_OTHER = 9;

    /**
     * This is evaluated once, when the class initializes, so it holds the public pictures
     * directory as of the first use of this class.
     */
    public static final String PATH_PICTURES = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getAbsolutePath();

    private static final String flag_deviceID = "deviceID";
    public static String getDeviceID() {
        // A stored value wins, so after the first call every later call returns the same ID
        // without asking the system again.
        String token = SharedPreferencesHelper.getUserDefault(flag_deviceID,String.class);
        if (token != null) {
            return token;
        }
        String deviceId;
        // 如果sdk的版本号不低于６.０ 则使用这个方式来获取手机唯一标识
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above the ANDROID_ID value is stored as it is. Older devices store the
            // telephony ID after it passes through MD5Util.PwdMd5, so the two branches give
            // differently shaped strings.
            deviceId = Settings.System.getString(SMEApplication.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) SMEApplication.getInstance().getSystemService(
                    Context.TELEPHONY_SERVICE);
            deviceId = MD5Util.PwdMd5(tm.getDeviceId());
        }
        SharedPreferencesHelper.setUserDefault(flag_deviceID,deviceId);
        return deviceId;
    }

    public static long getVersion(){

        long versionCode = -1;
        try {
            // getLongVersionCode exists only from API 28. Older releases expose the int
            // versionCode field, which is widened to long here. If either lookup throws, the
            // method returns -1.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = SMEApplication.getInstance().getPackageManager()
                        .getPackageInfo(SMEApplication.getInstance().getPackageName(), 0).getLongVersionCode();
            }else{
                versionCode = SMEApplication.getInstance().getPackageManager()
                        .getPackageInfo(SMEApplication.getInstance().getPackageName(), 0).versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static int getSystemType(){
        int systemtype = SYSTEM_TYPE_OTHER;

        // The maker string is lowercased, so case does not matter. The substring checks run in
        // order and the first hit decides the code. A maker matching none of the four yields 9.
        String MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase();
        if (MANUFACTURER.contains("xiaomi")){
            systemtype = SYSTEM_TYPE_XIAOMI;
        }else if(MANUFACTURER.contains("huawei")){
            systemtype = SYSTEM_TYPE_HUAWEI;
        }else if(MANUFACTURER.contains("vivo")){
            systemtype = SYSTEM_TYPE_VIVO;
        }else if(MANUFACTURER.contains("oppo")){
            systemtype = SYSTEM_TYPE_OPPO;
        }

        return systemtype;
    }

    public static boolean isExitsSdCard() {        //判断是否有SD卡
        // Only the fully mounted state counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getVersionName(){
        try
        {
            PackageManager manager = SMEApplication.getInstance().getPackageManager();
            PackageInfo info = manager.getPackageInfo(SMEApplication.getInstance().getPackageName(), 0);
            String version = info.versionName;

            return version;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtil.LogErr(AppConfig.class, e);
        }
        // This is reached only when the package lookup fails, so callers must handle null.
        return null;
    }
}
