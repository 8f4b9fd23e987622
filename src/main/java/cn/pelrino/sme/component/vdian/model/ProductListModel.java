/*
 * Holds one page of product results and its paging counts. results has no initializer, so it is
 * null until it is set.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

import java.util.List;

public class ProductListModel extends BaseModel {
    public List<ProductDetailModel> results; //返回列表数据",
    public int totalRecord; //总记录数",
    public int totalPage; //总页数",
    public int pageNum; //返回页号",
    public int pageSize; // 每页条数",
}
