package cn.pelrino.sme.component.vdian;

/**
 * Order type and order status codes overlap: 1 means Rx drug as a type but new order as a status.
 */
public class VdianOrderConfig {

    public static final int V_DIAN_ORDER_ALL = -1;

    public static final int V_DIAN_ORDER_NORMAL_DRUG = 0; //普通药订单
    public static final int V_DIAN_ORDER_RX_DRUG = 1; //Rx药订单

    public static final int V_DIAN_ORDER_NEW = 1; //订单状态 新的订单
    public static final int V_DIAN_ORDER_COMFIRM = 3; //订单状态 确认后的订单
    public static final int V_DIAN_ORDER_COMPLETE = 4; //订单状态 订单完成
    public static final int V_DIAN_ORDER_CANCEL = 5; //订单状态 订单取消
    public static final int V_DIAN_ORDER_CLOSE = 6; //订单状态  订单关闭

    /**
     * The accept and refuse actions share their values with the confirmed and closed statuses.
     */
    public static final int V_DIAN_ACCEPT_ORDER = 3; //– 接受订单
    public static final int V_DIAN_REFUSE_ORDER = 6; //– 拒绝订单


}
