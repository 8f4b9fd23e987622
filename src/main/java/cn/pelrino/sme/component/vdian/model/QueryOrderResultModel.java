package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class QueryOrderResultModel extends BaseModel {
    public long lastOrderTime;       //最后查询到的订单时间"
    /**
     * Keep this value locally as the time of the query for the next queryNewOrder poll.
     */
    public long lastServerTime; // 服务器端最新时间，本地需要记录query时间"
    public int queryFreq; // 查询时间间隔多少秒"
    public String newCancelOrderSn; // 新的取消订单sn  当取到这个sn时，弹窗取消订单，然后记录到本地，响铃，
    public int queryType; // 查询方式 0=>单次查询  1 = >多次查询

}
