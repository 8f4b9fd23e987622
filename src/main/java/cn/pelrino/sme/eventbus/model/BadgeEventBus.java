/*
 * Event payload holding newOrderAmt as a string, empty until a sender sets it.
 */
package cn.pelrino.sme.eventbus.model;

/**
 * Description：通知订单更新，角标数字显示用
 */
public class BadgeEventBus {

    public String newOrderAmt = "";


}
