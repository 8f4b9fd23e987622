// The IM options a phone passes to IMManager.init, pointing at the stand-ins on this machine (the
// app's own YSBIMOption leaves them empty). Only URL 0, the socket server lookup, is served.
package standin.phone;

import android.app.Application;

import com.brivovik.im.IMOption;
import com.brivovik.im.constants.ClientTypeConstants;

import standin.server.StandInServer;

public class ImSessionOption extends IMOption {
    private final Application app;
    private final String server;
    private final int userId;
    private final String token;

    /** server: the backend's base URL ("http://127.0.0.1:PORT/"); userId and token: a logged-in user. */
    public ImSessionOption(Application app, String server, int userId, String token) {
        this.app = app;
        this.server = server;
        this.userId = userId;
        this.token = token;
    }

    @Override public String getURL(int urlType) {
        return urlType == 0 ? server + "im/socket/address" : null;
    }

    @Override public Application getApplication() {
        return app;
    }

    @Override public String getDownloadDir() {
        return app.getCacheDir().getPath() + "/im";
    }

    @Override public String getNetworkSuccessCode() {
        return StandInServer.OK;
    }

    @Override public int getResendTTL() {
        return 2;
    }

    @Override public int getSendTimeoutMillions() {
        return 10000;
    }

    @Override public String getAppName() {
        return "sme";
    }

    @Override public String getVersionName() {
        return "4.3.0";
    }

    @Override public String getPlatformName() {
        return "android";
    }

    @Override public int getClientType() {
        return ClientTypeConstants.CLIENT_TYPE_PRO;
    }

    @Override public int getHeartBeatMillions() {
        return 10000;
    }

    @Override public int getReconnectMillions() {
        return 3000;
    }

    @Override public int getUserID() {
        return userId;
    }

    @Override public String getUserToken() {
        return token;
    }
}
