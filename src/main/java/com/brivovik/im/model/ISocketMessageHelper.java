/*
 * Exposes a socket message's ID, type, event ID and event type, and chat media type, path and key,
 * as typed getters.
 */
package com.brivovik.im.model;

/**
 * 从Socket消息体的data中读取各字段
 */
public interface ISocketMessageHelper {

    String getMsgID();

    int getMsgType();

    int getMsgEventID();

    int getMsgEventType();

    int getChatMsgMediaType();

    String getChatMsgMediaPath();

    String getChatMsgMediaKey();
}
