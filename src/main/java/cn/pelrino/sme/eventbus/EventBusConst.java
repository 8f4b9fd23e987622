/*
 * Holds shared int event codes, such as the value 1 for order-list refresh.
 */
package cn.pelrino.sme.eventbus;

public class EventBusConst {

    /**订单生成成功并跳转OrderSuccess后刷新订单列表用。
     * 使用场景,NewFillInOrderActivity、OrderListActivity、OrderList2Fragment
     * 提交订单||订单列表订单详情->去凑满||返回刷新
     * */
    public static final int EVENT_BUS_REFRESH_ORDER = 1;

}
