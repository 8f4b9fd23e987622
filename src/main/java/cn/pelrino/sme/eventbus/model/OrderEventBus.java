/*
 * Order notification event holding a single public message string.
 */
package cn.pelrino.sme.eventbus.model;

/**
 * 订单事件通知
 *
 */

public class OrderEventBus {

	public String message;
}
