/*
 * Holds four int product counters for the product home page. Each stays 0 until a response fills
 * it in.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * 获取：V店综合管理->商品
 * 描述：商品管理首页的统计数据，如果登录失效或用户非微店用户，则返回全0数据
 */
public class ProductCountSummary extends BaseModel {
    public int allCount;      //所有商品数量
    public int offShelfCount; //下架商品数量
    public int onShelfCount;  //上架商品数量
    public int noLogoCount;   //未标注商品数量
}
