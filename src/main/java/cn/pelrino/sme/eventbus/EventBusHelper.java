/*
 * Thin static wrappers around the default greenrobot EventBus instance, so every caller shares one
 * bus. Subscribers are guarded by isRegistered checks on register and unregister, and events go
 * out through post or postSticky. The two getOrdersEventBus factories build OrdersEventBus
 * payloads carrying an int tag and, optionally, an object.
 */
package cn.pelrino.sme.eventbus;

import cn.pelrino.sme.eventbus.model.OrdersEventBus;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {
    private static final String TAG =EventBusHelper.class.getSimpleName();


    /**
     * 注册事件
     *
     * @param subscriber 事件订阅者
     */
    public static void register(Object subscriber) {

        EventBus eventBus = EventBus.getDefault();

        // EventBus.register throws if the subscriber is already registered, so this check makes
        // repeated register calls from the same screen harmless.
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    /**
     * 取消注册事件
     *
     * @param subscriber 事件订阅者
     */
    public static void unregister(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        // The check makes a second unregister, or an unregister with no earlier register, do
        // nothing.
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }

    /**
     * 发布消息
     *
     * @param event 你事件订阅者需要订阅的类
     */
    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 发布粘性消息
     *
     * @param event 你事件订阅者需要订阅的类
     */
    public static void postSticky(Object event) {
        // A sticky event stays cached by its class, so subscribers that register later still
        // receive the last one posted.
        EventBus.getDefault().postSticky(event);
    }


    /**
     * 获取包含Orders的eventbus
     */
    public static OrdersEventBus getOrdersEventBus(int tag, Object object) {
        OrdersEventBus orderEventBus = new OrdersEventBus();
        orderEventBus.object = object;
        orderEventBus.tag = tag;
        return orderEventBus;
    }
    /**
     * 获取包含Orders的eventbus
     */
    public static OrdersEventBus getOrdersEventBus(int tag) {
        // The object field stays null, so subscribers get only the tag.
        OrdersEventBus orderEventBus = new OrdersEventBus();
        orderEventBus.tag = tag;
        return orderEventBus;
    }

}
