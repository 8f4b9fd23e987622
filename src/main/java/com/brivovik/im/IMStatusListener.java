package com.brivovik.im;

/**
 * IM连接状态监听者，回调运行在调用IMManager.init的线程上
 */
public interface IMStatusListener {

    /**
     * 正在连接
     */
    void onConnecting();

    /**
     * 成功连接
     */
    void onConnected();

    /**
     * 即将断开
     */
    void onDisconnecting();

    /**
     * 已经断开
     */
    void onDisconnected();

    /**
     * 链接错误
     */
    void onException();
}
