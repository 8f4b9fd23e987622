/*
 * Integer codes for the comtype field of socket messages and acknowledgement posts, such as
 * message, acknowledgement, heartbeat and authentication; codes 4, 8 and 10 are unassigned.
 */
package com.brivovik.im.constants;

public class ComTypeConstants {

    public static final int COMTYPE_MESSAGE = 1;// 消息
    public static final int COMTYPE_CLIENT_ACK = 2;// 消息确认
    public static final int COMTYPE_CLIENT_HEARTBEAT = 3;// 客户端心跳和业务消息
    public static final int COMTYPE_SERVER_ACK = 5;// 服务器确认
    public static final int COMTYPE_AUTH = 6;// 客户端认证
    public static final int COMTYPE_SERVER_HEARTBEAT = 7;// 服务器心跳
    public static final int COMTYPE_AUTH_FAILED = 9;// 认证失败
    public static final int COMTYPE_LIVE_MESSAGE = 11;// 直播消息

}
