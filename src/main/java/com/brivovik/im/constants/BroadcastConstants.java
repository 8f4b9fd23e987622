/*
 * Holds the one action string that the sender and the receiver of the internal IM broadcast must
 * both use.
 */
package com.brivovik.im.constants;

/**
 * Action of the broadcasts IMService sends to IMManager. They carry the package name of the app,
 * so they stay inside it.
 */
public class BroadcastConstants {

    public static final String ACTION = "com.brivovik.im.action.IM_BROADCAST";// IM服务内部广播

}
