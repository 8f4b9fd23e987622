package cn.pelrino.sme.component.first_manager.model;

import com.eltetor.core.BaseModel;

/**
 * Barcode lookup result. The scan screen only reads url, the page it opens for the scanned drug.
 */
public class FirstManagerDrugInfoModel extends BaseModel {

    public String url;
    public String approval;  // 批准文号
    public String barCode;  // 条形码
    public String commonName;  // 通用名
    public String factory;  // 生产厂家
    public String pack;  // 包装
    public String purchasePrice;  // 参考进价
    public String price1;  // 参考售价
    public String unit;  // 单位
    public String drugName;  // 品名
    public int drugId;  // 药品ID
}
