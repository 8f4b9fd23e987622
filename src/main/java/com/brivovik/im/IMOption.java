/*
 * Abstract IM configuration that a host app subclasses to give its application, paths, timeouts
 * and push settings. It keeps the socket host and port in volatile fields, so a lookup on one
 * thread is seen by others. syncHostPort fills them from a server query.
 */
package com.brivovik.im;

import android.app.Application;

import com.brivovik.im.net.IMHttpConfig;
import com.brivovik.im.net.IMWebHelper;
import com.brivovik.im.socket.SocketClientOption;
import com.brivovik.im.third_party.ThirdPartyPushManager;

import java.util.Map;

/**
 * IM配置参数
 */
public abstract class IMOption implements SocketClientOption, IMHttpConfig {

    protected volatile String host;
    protected volatile int    port;
    protected volatile ThirdPartyPushManager    thirdPartyPushManager;

    @Override public boolean syncHostPort() {
        // Blocks the calling thread on the query; a null result returns false and leaves host and
        // port unchanged.
        Map<String, Object> data = IMWebHelper.getSocketServerIPSync();
        if (data != null) {
            String resultHost = (String) data.get("host");
            String port = (String) data.get("port");
            // The host is set before the port is parsed, so {"host":"h","port":"x"} stores h,
            // keeps the old port and returns false.
            setHost(resultHost);
            try {
                setPort(Integer.parseInt(port));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override public String getHost() {
        return host;
    }

    @Override public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override public int getProviderID() {
        return 0;
    }

    @Override public String getDeviceID() {
        return null;
    }

    public abstract String getAppName();

    public abstract Application getApplication();

    public abstract String getDownloadDir();

    public abstract String getNetworkSuccessCode();

    public abstract int getResendTTL();

    public abstract int getSendTimeoutMillions();

    /**
     * Default limit of 10000; subclasses may override it.
     */
    public int getMaxMessageBlockSize() {
        return 10000;
    }

    /**
     * IMManager starts and stops push only when a subclass overrides this to return true.
     */
    public boolean enableThirdPartyPush(){
        return false;
    }

    public ThirdPartyPushManager getThirdPartyPushManager() {
        return null;
    }
}
