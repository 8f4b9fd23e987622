/*
 * Integer codes for the kinds of client; no code 4 is defined, so values run 1, 2, 3, 5, 6.
 */
package com.brivovik.im.constants;

public class ClientTypeConstants {

    /**
     * 客户端类型-供应商PRO
     */
    public static final int CLIENT_TYPE_PRO = 1;

    public static final int CLIENT_TYPE_PUBLIC = 2;

    public static final int CLIENT_TYPE_SCM = 3;


    public static final int CLIENT_TYPE_ANCHOR = 5;

    public static final int CLIENT_TYPE_AUDIENCE = 6;

}
