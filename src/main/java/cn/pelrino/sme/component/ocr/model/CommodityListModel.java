package cn.pelrino.sme.component.ocr.model;

import com.eltetor.core.BaseModel;

/**
 * One product line of a scanned order. Money values stay strings and are parsed with BigDecimal
 * when shown.
 */
public class CommodityListModel extends BaseModel {

    public long detailId;       // 订单详情ID
    public String logo;         // string     	logo封面
    public String productName;  // string 	    通用名
    public String pack;         // string    	规格
    public String produceDate;  // string    	生产日期
    public String validDate;    // string     	有效期
    public String batchId;      // string     	批号
    public int num;             // int     	数量
    public String unitPrice;    // string    	单价
    public String price;        // string    	合计
    public boolean beMatch;     // boolean     是否需要申请匹配
    public String matchDrugUrl; // string     	匹配申请页面url
    public String drugId;       // string    	yb药品id
    public String drugCode;     // string     	ypm药品编号
    public String factoryName;  // string     	生产商名称
    public String url;          // string     	详情页url
    public String amount;       // string     	总金额
    /**
     * The list adapter compares this with the previous row to decide where a page heading appears.
     */
    public int productPageNo;   // int         产品页码
}
