/*
 * Socket client callbacks for each connection stage, for errors with a message, and for each
 * incoming text line.
 */
package com.brivovik.im.socket;

/**
 * Socket连接状态监听，回调运行在Socket线程上
 */
public interface SocketClientStateListener {

    void onConnecting();

    void onConnected();

    void onDisconnecting();

    void onDisconnected();

    void onException(String errMsg);

    /**
     * 收到一行消息
     */
    void onReceiveMsg(String msg);
}
