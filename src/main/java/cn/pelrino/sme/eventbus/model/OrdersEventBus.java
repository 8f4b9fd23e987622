/*
 * Generic event holding a public int tag and a payload object of type T.
 */
package cn.pelrino.sme.eventbus.model;

/**订单页返回后刷新界面用*/
public class OrdersEventBus<T> {

    public int  tag;//订单用OrderStatus 活动返回对应得activityType

    public T object;
}
