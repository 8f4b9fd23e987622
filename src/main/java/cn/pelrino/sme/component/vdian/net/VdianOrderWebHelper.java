/*
 * Wraps the shop order endpoints: status changes, completion, the paged order list, one order's
 * detail and polling for new orders. Each static call builds a new map and a new BaseWebHelper and
 * hands them, with an HttpConfig URL, to sendPostWithTranslate. Writes pass null as the model
 * class. The list, detail and polling calls take storeId from the caller, not from AuthManager,
 * and decode into OrdersModel, OrderItemModel and QueryOrderResultModel.
 */
package cn.pelrino.sme.component.vdian.net;

import cn.pelrino.sme.base.net.BaseReqParamNetMap;
import cn.pelrino.sme.base.net.BaseWebHelper;
import cn.pelrino.sme.component.vdian.model.OrderItemModel;
import cn.pelrino.sme.component.vdian.model.OrdersModel;
import cn.pelrino.sme.component.vdian.model.QueryOrderResultModel;
import cn.pelrino.sme.config.HttpConfig;

import com.eltetor.web.IModelResultListener;

/**
 * V店-订单部分
 */

public class VdianOrderWebHelper extends BaseWebHelper {

    /**
     * V店->订单
     * （1）拒绝接单
     * （2）取消订单（发出去的）
     *
     * @param orderId 订单号
     * @param status  20 拒绝接单 30 取消订单
     */
    public static void updateOrderStatus(int orderId, int status, IModelResultListener listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // Both keys are always sent. For example, (123, 20) asks to refuse order 123, following
        // the status values in the doc.
        map.put("orderId", orderId);
        map.put("status", status);

        new BaseWebHelper().sendPostWithTranslate(null,
                HttpConfig.URL_updateOrderStatus, map, listener);
    }


    /**
     * 商家后台->V店->完成订单
     * orderSN	订单号*/
    public static void OrderCompleteConfirm(int orderSN, IModelResultListener listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // The int parameter named orderSN is sent under the key orderId, the same key that
        // updateOrderStatus uses.
        map.put("orderId", orderSN);

        new BaseWebHelper().sendPostWithTranslate(null,
                HttpConfig.URL_orderCompleteConfirm, map, listener);
    }

    /**
     * 获取：V店->订单
     * 描述：获取商品订单列表
     *
     * @param status    10待付款 20待发货 30待接单 40已接单 50待平台处理 60超时等待 70超时退款;
     * @param timeStatus 0 = > 最近七天 1 = > 最近七-三十天 2 = > 最近三十-六十天
     */
    public static void getWeiShopOrders(int storeId, int status, int pageNum, int pageSize, int timeStatus, IModelResultListener<OrdersModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        // All five keys are always sent. For example, status 40 with timeStatus 0 asks for
        // accepted orders from the last seven days, one page of pageSize at a time.
        map.put("storeId", storeId);
        map.put("status", status);
        map.put("pageNum", pageNum);
        map.put("pageSize", pageSize);
        map.put("timeStatus", timeStatus);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(OrdersModel.class, HttpConfig.URL_weiShopOrdersList, map, listener);
    }

    public static void getWeiShopOrderDetails(int storeId, String sn, IModelResultListener<OrderItemModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("storeId", storeId);
        // The order is picked by its sn string, not by the int id that updateOrderStatus and
        // OrderCompleteConfirm send.
        map.put("sn", sn);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(OrderItemModel.class, HttpConfig.URL_weiShopOrderDetail, map, listener);
    }

    /**
     * 获取：V店->订单
     * 描述：获取新订单对应的列表
     *
     * @param queryTime 当前 时间
     */
    public static void queryNewOrder(int storeId, long queryTime, IModelResultListener<QueryOrderResultModel> listener) {
        BaseReqParamNetMap map = new BaseReqParamNetMap();
        map.put("storeId", storeId);
        // queryTime is sent as a long, the same type as the reply's lastOrderTime and
        // lastServerTime fields.
        map.put("queryTime", queryTime);

        BaseWebHelper helper = new BaseWebHelper();
        helper.sendPostWithTranslate(QueryOrderResultModel.class, HttpConfig.URL_queryNewOrder, map, listener);
    }

}
