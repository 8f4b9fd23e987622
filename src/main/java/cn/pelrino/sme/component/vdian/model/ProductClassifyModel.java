package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

/**
 * 商品分类
 */
public class ProductClassifyModel extends BaseModel {
    /**
     * 新接口起用productTypeId
     * productTypeId: 0=>糖尿病
     * productTypeId: 1=>肝病
     * productTypeId: 2=>胃病
     * productTypeId: 3=>感冒
     * productTypeId: 4=>肝病
     */
    @Deprecated
    public int id;
    /**
     * Replaces the deprecated id. In product searches, 0 means unclassified and -1 means no
     * category filter.
     */
    public int productTypeId;
    public String productTypeName;
    public int productNum;//商品数量
    public boolean isSelect = false;

    /**
     * V店类型药品分类(之前），自行处理
     * 1=>处方药
     * 2=>OTC
     * 3=>保健品
     * 4=>非药品
     */
    @Deprecated
    public String drugType;
}
