/*
 * Supplies everything the socket client needs to connect and stay connected: host and port,
 * provider, device and user identity with token, client type, platform and version, and heartbeat
 * and reconnect intervals.
 */
package com.brivovik.im.socket;

/**
 * Socket连接参数
 */
public interface SocketClientOption {

    String getHost();

    int getPort();

    /**
     * 向服务器同步host和port
     *
     * @return 是否成功
     */
    boolean syncHostPort();

    int getProviderID();

    String getDeviceID();

    int getUserID();

    String getUserToken();

    /**
     * @see com.brivovik.im.constants.ClientTypeConstants
     */
    int getClientType();

    String getPlatformName();

    String getVersionName();

    /**
     * 心跳间隔（毫秒）
     */
    int getHeartBeatMillions();

    /**
     * 重连间隔（毫秒）
     */
    int getReconnectMillions();
}
