package cn.pelrino.sme.eventbus.model;

/**
 * Description：商品相关页面刷新
 */
public class CommodityRefreshEvent {
}
