/*
 * Supplies the IM library's configuration as a singleton created on first use, and chiefly picks
 * the push manager for this device. getThirdPartyPushManager matches the lowercase manufacturer
 * name against four vendor strings in a fixed order. It builds the matching manager with an option
 * object that passes in the application, the activity opened when a notification is tapped, and
 * any app id, key or secret that vendor needs. The manager is cached in the inherited field, so
 * every later call returns the same instance. YSBIMManager relies on that caching to tell when a
 * manager already has its handler.
 */
package cn.pelrino.sme.im;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import cn.pelrino.sme.SMEApplication;
import cn.pelrino.sme.im.activity.ThirdPartyPushMessageClickActivity;

import com.brivovik.im.IMOption;
import com.brivovik.im.third_party.HW.YSBHWPushManager;
import com.brivovik.im.third_party.HW.YSBHWPushOption;
import com.brivovik.im.third_party.OPPO.YSBOPPOPushManager;
import com.brivovik.im.third_party.OPPO.YSBOPPOPushOption;
import com.brivovik.im.third_party.ThirdPartyMessageClickIntentActivity;
import com.brivovik.im.third_party.ThirdPartyPushManager;
import com.brivovik.im.third_party.VIVO.YSBVIVOPushManager;
import com.brivovik.im.third_party.VIVO.YSBVIVOPushOption;
import com.brivovik.im.third_party.XM.YSBXMPushManager;
import com.brivovik.im.third_party.XM.YSBXMPushOption;

public class YSBIMOption extends IMOption {
    /**
     * Created on the first getInstance call and kept for the life of the process; the private
     * constructor means only getInstance creates one.
     */
    private static YSBIMOption mOption;

    @Override
    public String getDownloadDir() {
        return null;
    }

    public static YSBIMOption getInstance() {
        if (mOption == null) {
            mOption = new YSBIMOption();
        }
        return mOption;
    }

    private YSBIMOption() {

    }

    @Override
    public ThirdPartyPushManager getThirdPartyPushManager() {
        // Built only once, so the first call fixes which manager the app uses; later calls skip
        // the manufacturer checks entirely.
        if (thirdPartyPushManager == null) {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            // Branches are tested in order with contains, so a name that holds more than one
            // vendor string takes the first match.
            if (manufacturer.contains("huawei")) {
                thirdPartyPushManager = new YSBHWPushManager(new YSBHWPushOption() {
                    @Override
                    public Activity getStartActivity() {
                        // Only this option supplies a start activity, read at the time the manager
                        // asks for it as whichever activity is currently on top.
                        return SMEApplication.getInstance().getTheTopActivity();
                    }

                    @Override
                    public Application getApplication() {
                        return SMEApplication.getInstance();
                    }

                    @Override
                    public Class<? extends ThirdPartyMessageClickIntentActivity> getMessageClickIntentActivityClass() {
                        // Every branch names ThirdPartyPushMessageClickActivity, so taps from all
                        // push services are routed through the same screen.
                        return ThirdPartyPushMessageClickActivity.class;
                    }

                    @Override
                    public String getAppId() {
                        return "YOUR_HW_APP_ID";
                    }
                });
            } else if (manufacturer.contains("xiaomi")) {
                thirdPartyPushManager = new YSBXMPushManager(new YSBXMPushOption() {
                    @Override
                    public Application getApplication() {
                        return SMEApplication.getInstance();
                    }

                    @Override
                    public Class<? extends ThirdPartyMessageClickIntentActivity> getMessageClickIntentActivityClass() {
                        return ThirdPartyPushMessageClickActivity.class;
                    }

                    @Override
                    public String getAppId() {
                        return "YOUR_XM_APP_ID";
                    }

                    @Override
                    public String getAppKey() {
                        return "YOUR_XM_APP_KEY";
                    }
                });
            } else if (manufacturer.contains("vivo")) {
                // This branch supplies only the application and the click activity; it overrides
                // no id or key.
                thirdPartyPushManager = new YSBVIVOPushManager(new YSBVIVOPushOption() {
                    @Override
                    public Application getApplication() {
                        return SMEApplication.getInstance();
                    }

                    @Override
                    public Class<? extends ThirdPartyMessageClickIntentActivity> getMessageClickIntentActivityClass() {
                        return ThirdPartyPushMessageClickActivity.class;
                    }
                });
            } else if (manufacturer.contains("oppo")) {
                thirdPartyPushManager = new YSBOPPOPushManager(new YSBOPPOPushOption() {
                    @Override
                    public Application getApplication() {
                        return SMEApplication.getInstance();
                    }

                    @Override
                    public Class<? extends ThirdPartyMessageClickIntentActivity> getMessageClickIntentActivityClass() {
                        return ThirdPartyPushMessageClickActivity.class;
                    }

                    @Override
                    public String getAppKey() {
                        return "YOUR_OPPO_APP_KEY";
                    }

                    @Override
                    public String getAppSecret() {
                        return "YOUR_OPPO_APP_SECRET";
                    }
                });
            } else {
                // Any manufacturer not matched above falls back to the same manager class and
                // credentials as the second branch. An anonymous subclass overrides getType with a
                // fixed value, and YSBIMManager uploads that value along with the push token.
                thirdPartyPushManager = new YSBXMPushManager(new YSBXMPushOption() {
                    @Override
                    public Application getApplication() {
                        return SMEApplication.getInstance();
                    }

                    @Override
                    public Class<? extends ThirdPartyMessageClickIntentActivity> getMessageClickIntentActivityClass() {
                        return ThirdPartyPushMessageClickActivity.class;
                    }

                    @Override
                    public String getAppId() {
                        return "YOUR_XM_APP_ID";
                    }

                    @Override
                    public String getAppKey() {
                        return "YOUR_XM_APP_KEY";
                    }
                }) {
                    @Override
                    public int getType() {
                        return 9;
                    }
                };
            }
        }
        // Never null here, since every branch assigns a manager before this return.
        return thirdPartyPushManager;
    }

    @Override
    public Application getApplication() {
        return null;
    }

    @Override
    public String getVersionName() {
        return null;
    }

    @Override
    public int getClientType() {
        return 0;
    }

    @Override
    public String getPlatformName() {
        return null;
    }

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public int getHeartBeatMillions() {
        return 0;
    }

    @Override
    public int getReconnectMillions() {
        return 0;
    }

    @Override
    public String getNetworkSuccessCode() {
        return null;
    }

    @Override
    public int getUserID() {
        return 0;
    }

    @Override
    public String getURL(int URLType) {
        return null;
    }

    @Override
    public int getResendTTL() {
        return 0;
    }

    @Override
    public int getSendTimeoutMillions() {
        return 0;
    }

    @Override
    public String getUserToken() {
        return null;
    }
}
