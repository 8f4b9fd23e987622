/*
 * Enumerates the share targets, with SHARE_TYPE_NONE meaning no target.
 */
package com.brivovik.payment.more.ysb_quickpass.model;

public enum ShareType {
    SHARE_TYPE_NONE,
    SHARE_TYPE_WECHAT,
    SHARE_TYPE_EMAIL,
    SHARE_TYPE_QQ,
    SHARE_TYPE_SMS;
}
