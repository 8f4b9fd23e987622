package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * One product line of an order, held in OrderItemModel.details; orderId links it to that order.
 */
public class ProductInfoModel extends BaseModel {
    public String drugName; //药品名",
    public String factoryName; //厂家",
    public String pack; //规格",
    public String unit; //单位",
    public int amount; //数量",
    public int orderId; //所属订单id，本条数据主键",
    public int id; //商品id",
    public double unitPrice; //商品单价",
    public double oldPrice; //触发赔付时的商品单价",
    public double purchasePrice; //采购参考价格",
    public String logo; // 商品图片",
    public int isRxDrug; //是否处方药",
}
