/*
 * Integer codes for third-party vendor types, kept as plain static constants, with 0 through 4
 * naming specific platforms and 9 as the catch-all.
 */
package com.brivovik.im.third_party.constants;

public class THIRD_PARTY_TYPE {
    public static final int IOS     = 0; //0 ios
    public static final int XIAOMI  = 1; //1 小米
    public static final int HUAWEI  = 2; //2 华为
    public static final int OPPO    = 3; //3 oppo
    public static final int VIVO    = 4; //4 vivo
    public static final int OTHER   = 9; //9 其他
}
