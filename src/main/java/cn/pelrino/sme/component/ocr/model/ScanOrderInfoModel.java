package cn.pelrino.sme.component.ocr.model;

import com.eltetor.core.BaseModel;

import java.util.List;

/**
 * Result of OcrWebHelper.scanOrderInfo. updateOtherOrderInfo also reads its fields, sending
 * orderDate under the key deliveryDate.
 */
public class ScanOrderInfoModel extends BaseModel {

    /**
     * Key string for carrying this model as an extra.
     */
    public static final String EXTRA_SCAN_ORDER_INFO_MODEL = "EXTRA_SCAN_ORDER_INFO_MODEL";

    public int orderId;                             // 订单ID
    public String providerId;                       // string     	供应商ID
    public String providerName;                     // string     	供应商名称
    public String providerCode;                     // string     	金蝶供应商code
    public String providerSn;                       // string     	ypm供应商编号
    public String orderDate;                        // string      配送日期
    public String money;                            // string     	金额
    public int num;                                 // 品种数
    public List<CommodityListModel> products;       // 商品列表
    public List<String> picUrlList;                 // array<string>	ocr识别图片列表，可能有多张
    /** 订单详情页面 */
    public String url;
    /** 编辑供应商页面 */
    public String providerUrl;
    /** 验收入库页面 */
    public String inStorageUrl;
}
