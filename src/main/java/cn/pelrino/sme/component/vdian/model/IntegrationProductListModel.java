/*
 * Wraps one page of products as pageResult, so paging data is read as pageResult.pageNum and the
 * like, beside the canSale count.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * 获取：V店综合管理->商品
 * 描述：接口功能描述，商品管理首 页的列表数据
 */
public class IntegrationProductListModel extends BaseModel {
    public int  canSale; // 可售商品库存数量"
    public ProductListModel pageResult; // 分页相关数据",
}
