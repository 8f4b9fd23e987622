/*
 * Integer values carried under the "msgtype" key of a socket message's data map and read back by
 * SocketMessageModel.getMsgType. Codes 1 to 17 cover announcements, per-user pushes, chat, order
 * notices and notifications, and codes 30 to 44 cover live-room events. In the shown code only the
 * chat code changes behaviour: the media accessors of SocketMessageModel return values only for
 * messages whose type is 4.
 */
package com.brivovik.im.constants;

/**
 * Holds only static constants, and codes 18 to 29 are unassigned. getMsgType returns -1 when no
 * type can be read, so a constant of -1 could not be told apart from a missing type.
 */
public class MessageTypeConstants {

    /**
     * 系统向客户端所有在线用户发送的消息
     */
    public static final int MSG_TYPE_ANNOUNCEMENT = 1;

    /**
     * 系统向客户端单个用户推送的消息
     */
    public static final int MSG_TYPE_SYS_TO_SINGLE_USER = 2;

    /**
     * ToB APP客户端向ToC客户端发起激励活动通知
     */
    public static final int MSG_TYPE_HORTATION = 3;

    /**
     * 单聊 消息
     */
    public static final int MSG_TYPE_CHAT = 4;

    /**
     * 客户端收到订单提醒
     */
    public static final int MSG_TYPE_ORDER_BROADCAST = 5;


    /**
     * SCM订单取消
     */
    public static final int MSG_TYPE_ORDER_CANCEL_BROADCAST = 6;

    /**
     * SCM订单议价
     */
    public static final int MSG_TYPE_ORDER_PRICE_OFFER = 7;

    /**
     * SCM订单支付完成
     */
    public static final int MSG_TYPE_ORDER_PAY_COMPLETE_BROADCAST = 8;

    /**
     * 推送用户已被踢出通知
     */
    public static final int MSG_TYPE_HAS_BEEN_KIT = 9;
    /**
     * Codes 10 and 11 carry no description; getMsgType compares raw ints, so each value must stay
     * unique within the 1 to 17 block.
     */
    public static final int MSG_TYPE_GO_OFFLINE = 10;
    public static final int MSG_TYPE_HAS_UNREAD_NOTIFICATION = 11;


    /**
     * 实名绑定通知
     */
    public static final int MSG_TYPE_REALNAME_BOUND_NOTIFICATION = 12;

    /**
     * Code 13 is undocumented; codes 13 to 17 continue the non-live block, which ends before the
     * live codes start at 30.
     */
    public static final int MSG_TYPE_ASSIGN_TO_DELIVERY = 13;

    /**
     * 服务器推送chat消息
     */
    public static final int MSG_TYPE_SERVER_TO_USER_CHAT = 14;

    /**
     * 更新通知
     */
    public static final int MSG_TYPE_UPDATE_NOTIFICATION = 15;

    /**
     * 只通知消息已读通知
     */
    public static final int MSG_TYPE_SCM_ONLY_NOTIFY_MSG_READED = 16;

    /**
     * 客户端发送的时候,带有违法词汇
     */
    public static final int MSG_TYPE_MSG_INCLUDE_DIRTY_WORD = 17;


    /**
     * 主播开始直播
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_START_LIVE = 30;

    /**
     * 主播停止直播
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_STOP_LIVE = 31;

    /**
     * 用户进入直播间
     */
    public static final int MSG_TYPE_LIVE_AUDIENCE_ENTER = 32;

    /**
     * 用户离开直播间
     */
    public static final int MSG_TYPE_LIVE_AUDIENCE_LEAVE = 33;

    /**
     * 主播回来了
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_COME_BACK = 34;

    /**
     * 主播离开了
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_LEAVE = 35;

    /**
     * 观众点赞，有心了
     */
    public static final int MSG_TYPE_LIVE_AUDIENCE_CLICK_LIKE = 36;
    /**
     * 更新直播间的直播人数
     */
    public static final int MSG_TYPE_LIVE_UPDATE_LVB_NUMBER =37;

    /**
     * 观众在直播间踢发话
     */
    public static final int MSG_TYPE_LIVE_AUDIENCE_SEND_CHAT = 38;


    /**
     * 主播发放优惠券
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_PUSH_COUPON = 39;


    /**
     * 主播介绍产品
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_INTRODUCE_PRODUCT = 40;


    /**
     * 主播停止介绍产品
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_STOP_INTRODUCE_PRODUCT = 41;


    /**
     * 主播下发式禁言该用户
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_BAN = 42;

    /**
     * 主播发放随机红包
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_GIVE_RED_ENVELOPES = 43;

    /**
     * 主播停止发放随机红包
     */
    public static final int MSG_TYPE_LIVE_ANCHOR_CLOSE_RED_ENVELOPES = 44;

}
